/* Part of the stand-in web server (see StubServer): registers every endpoint group. */
package stubserver;

final class Endpoints {

    private Endpoints() {
    }

    static void register(StubServer server) {
        CoreEndpoints.register(server);
        UserEndpoints.register(server);
        DmrEndpoints.register(server);
    }
}
