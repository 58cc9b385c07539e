/* Part of the stand-in web server (see StubServer). */
package stubserver;

final class CoreEndpoints {

    static void register(StubServer server) {
    }
}
