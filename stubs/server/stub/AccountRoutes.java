package stub;

/** Stub server routes of the account area. */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(StubServer server) {
    }
}
