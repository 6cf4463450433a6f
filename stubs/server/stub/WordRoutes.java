package stub;

/** Stub server routes of the word area. */
final class WordRoutes {
    private WordRoutes() {
    }

    static void register(StubServer server) {
    }
}
