package pay;

/** The app's one global state object (MyApplication.appConfig). */
public class PayOrder {
    private static PayOrder instance;

    /** Prefix of the media cache's file names: the current book's id. */
    public int cacheKey;

    public static synchronized PayOrder getInstance() {
        if (instance == null) {
            instance = new PayOrder();
        }
        return instance;
    }
}
