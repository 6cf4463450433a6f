package stub;

/** Stub server routes of the gamebj area. */
final class GamebjRoutes {
    private GamebjRoutes() {
    }

    static void register(StubServer server) {
    }
}
