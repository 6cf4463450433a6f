package stub;

/** Stub server routes of the pay area. */
final class PayRoutes {
    private PayRoutes() {
    }

    static void register(StubServer server) {
    }
}
