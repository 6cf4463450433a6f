package stub;

/** Stub server routes of the exs area. */
final class ExsRoutes {
    private ExsRoutes() {
    }

    static void register(StubServer server) {
    }
}
