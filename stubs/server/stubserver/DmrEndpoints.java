/* Part of the stand-in web server (see StubServer). */
package stubserver;

final class DmrEndpoints {

    static void register(StubServer server) {
    }
}
