/*
 * Holds login, update, order and payment state as public fields that any screen reads and writes
 * directly; only bookId is also persisted, through setBookId. getInstance creates the object on
 * its first call and returns the same one afterwards, synchronized so two threads cannot create
 * two. Fields keep Java defaults (0, false, null) until a screen sets them, and nothing here
 * clears them.
 */
package pay;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.brineria.xgnyydc.application.MyApplication;

/**
 * The app's one global state object: MyApplication.appConfig, BaseActivity.appConfig and
 * payOrder, and BaseFragment.myuser all refer to this instance.
 */
public class PayOrder {
    private static PayOrder instance;

    public static synchronized PayOrder getInstance() {
        if (instance == null) {
            instance = new PayOrder();
        }
        return instance;
    }

    // Login state (WelcomeActivity)
    public int userId;
    /** The current book; cached media files are named with it as the prefix. */
    public int bookId;
    public boolean isVip;
    public boolean useNetworkAd;
    public int level;
    public int status;
    public String nickname;
    public String avatar;
    /** Speech-synthesis token from the welcome screen's token request. */
    public String ttsToken;
    public boolean m_olduser;
    public boolean m_checkstatus;

    // Update offer (LoginActivity)
    public String apkFileName;
    public int updateType;
    public String updateMessage;

    // Orders and payment
    public String orderNo;
    public String wxPayInfo;
    public String aliPayInfo;
    public Bitmap wxQrBitmap;
    public Bitmap aliQrBitmap;
    public long createTime;
    public boolean listMode;
    public boolean checkPayResult;
    public boolean useNewOrderApi;

    /** State sent with the last WeChat request, checked against the one WeChat returns. */
    public String state;
    public int loginType;
    public int pendingType;

    public boolean useUnits;
    public boolean allUnlocked;
    public boolean emailMode;

    /** Makes the book current and keeps it under "CurBook", where WelcomeActivity restores it. */
    public void setBookId(int bookId) {
        // Assigning the field directly skips the preferences write, so WelcomeActivity would not
        // restore that book after a restart.
        this.bookId = bookId;
        // Preferences file kaouyu in private mode (0). apply writes in the background, so the call
        // returns before the value is on disk.
        SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("kaouyu", 0).edit();
        editor.putInt("CurBook", bookId);
        editor.apply();
    }
}
