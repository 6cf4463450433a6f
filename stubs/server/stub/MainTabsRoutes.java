package stub;

/** Stub server routes of the main-tabs area. */
final class MainTabsRoutes {
    private MainTabsRoutes() {
    }

    static void register(StubServer server) {
    }
}
