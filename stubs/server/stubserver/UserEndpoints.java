/* Part of the stand-in web server (see StubServer). */
package stubserver;

final class UserEndpoints {

    static void register(StubServer server) {
    }
}
