package stub;

/** Stub server routes of the kewen area. */
final class KewenRoutes {
    private KewenRoutes() {
    }

    static void register(StubServer server) {
    }
}
