/*
 * Runs the launch path from the welcome screen against the stub server. It covers agreement
 * consent, creating or finding the device's user, the login ad, the changed-device warning, the
 * update prompt, the login gate and book choice. Each test seeds the "kaouyu" prefs and AppPrefs
 * before launch to pick a path, then waits until a given activity is on top or a toast or dialog
 * appears. tearDown resets the static device info and update type on MyApplication, so a changed
 * device or update in one test does not carry into the next.
 */
package com.brineria.xgnyydc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.book.BookActivity;
import com.brineria.xgnyydc.book.BookDetailActivity;
import com.brineria.xgnyydc.user.UserXieyiActivity;
import com.brineria.xgnyydc.user.UserYinsiActivity;
import com.brineria.xgnyydc.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.AppHost;
import stub.StubServer;

/** From the launcher: agreement, automatic login, ads, login gate, book choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;
    /**
     * The "kaouyu" prefs, where the app keeps UserID and CurBook. PayTest also writes UserIndex
     * there.
     */
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        user = host.app.getSharedPreferences("kaouyu", 0);
    }

    @After
    public void tearDown() {
        host.stop();
        MyApplication.deviceInfo = "";
        MyApplication.appConfig.updateType = 0;
    }

    private WelcomeActivity launch() {
        return (WelcomeActivity) host.launch();
    }

    /** Launches once more after the app's activities are gone, as after leaving the app. */
    private WelcomeActivity relaunch() {
        // Closes every app activity and lets the finishes run. Launch then starts over with prefs
        // and the stub's users kept.
        MyApplication.getInstance().finishAllActivities();
        host.run(100);
        return launch();
    }

    private void agreedWithBook(int bookId) {
        // Flag 1 skips the consent panel. CurBook 0 leads to book choice in the tests below, while
        // 1 leads to the login gate.
        AppPrefs.saveAgreeFlag(host.app, 1);
        user.edit().putInt("CurBook", bookId).commit();
    }

    private Activity runUntilTop(Class<?> type) {
        return host.runUntil(() -> type.isInstance(host.top()));
    }

    private AlertDialog dialog() {
        // This accepts any showing dialog, unlike the AlertDialog-only wait in MainTabsTest, so
        // the cast relies on the dialog each test expects.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchAsksForTheAgreementBeforeLoggingIn() {
        WelcomeActivity welcome = launch();
        assertEquals(View.VISIBLE, welcome.agreementLayout.getVisibility());

        welcome.agreeButton.performClick();
        // Agreeing before the box is ticked only toasts.
        assertEquals("请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", ShadowToast.getTextOfLatestToast());
        welcome.checkImage.performClick();
        // Two taps leave the box unticked again.
        welcome.checkImage.performClick();
        assertEquals(R.drawable.checkbox_off, shadowOf(welcome.checkImage.getDrawable()).getCreatedFromResId());

        welcome.privacyText.performClick();
        // Both policy links open their pages without logging in, so the stub still has no users
        // afterwards.
        assertEquals(UserYinsiActivity.class, host.run(100).getClass());
        welcome.userAgreementText.performClick();
        assertEquals(UserXieyiActivity.class, host.run(100).getClass());
        host.top().finish();
        assertTrue(host.stub.users.isEmpty());

        welcome.checkImage.performClick();
        // After one tick, agreeing stores flag 1, hides the panel and starts the login, which
        // creates the stub's first user.
        welcome.agreeButton.performClick();
        assertEquals(1, AppPrefs.getAgreeFlag(host.app));
        assertEquals(View.GONE, welcome.agreementLayout.getVisibility());
        host.runUntil(() -> host.stub.users.size() == 1);
    }

    @Test
    public void refusingTheAgreementExits() {
        WelcomeActivity welcome = launch();
        // Refusing exits without storing the agreement flag.
        assertThrows(AppHost.Exit.class, welcome.exitButton::performClick);
        assertTrue(welcome.isFinishing());
        assertEquals(0, AppPrefs.getAgreeFlag(host.app));
    }

    @Test
    public void aNewDeviceGetsAUserWhoComesBackWithTheLoginAd() {
        agreedWithBook(0);
        WelcomeActivity welcome = launch();
        host.runUntil(() -> welcome.adLayout.getVisibility() == View.VISIBLE);
        // On an unknown device the stub creates a user, and its id is saved as UserID.
        int id = host.stub.users.keySet().iterator().next();
        assertEquals(id, user.getInt("UserID", 0));
        // Three seconds into the ad the skip text shows its close label. Another 6500 ms later the
        // welcome screen is still on top, and it then moves on to book choice because CurBook is
        // 0.
        host.run(3000);
        assertTrue(welcome.skipText.getText().toString().startsWith(" 关闭推荐 "));
        host.run(6500);
        assertTrue(host.top() instanceof WelcomeActivity);
        runUntilTop(BookActivity.class);

        WelcomeActivity again = relaunch();
        host.runUntil(() -> again.adLayout.getVisibility() == View.VISIBLE);
        // The relaunch reuses the same user and creates no new one. Tapping skip hides the ad at
        // once.
        assertEquals(1, host.stub.users.size());
        assertEquals(id, MyApplication.appConfig.userId);
        again.skipText.performClick();
        assertEquals(View.GONE, again.adLayout.getVisibility());
        runUntilTop(BookActivity.class);
    }

    @Test
    public void aChangedDeviceIsWarnedThenResetOrExits() {
        agreedWithBook(0);
        launch();
        host.runUntil(() -> user.getInt("UserID", 0) != 0);

        // The stub keys its users by this device info, so the stored user now comes back from a
        // different device.
        MyApplication.deviceInfo = "another-phone";
        relaunch();
        Button ok = dialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // The warning's OK button stays disabled at first and is enabled with its final label 8100
        // ms later.
        assertFalse(ok.isEnabled());
        host.run(8100);
        assertTrue(ok.isEnabled());
        assertEquals("确定", ok.getText().toString());
        // Confirming makes a fresh user for the new device, and its id replaces the stored UserID.
        ok.performClick();
        host.runUntil(() -> host.stub.users.size() == 2);
        int newId = host.stub.devices.get("another-phone").id;
        host.runUntil(() -> user.getInt("UserID", 0) == newId);

        MyApplication.deviceInfo = "third-phone";
        relaunch();
        Button cancel = dialog().getButton(AlertDialog.BUTTON_NEGATIVE);
        // On a third device, cancelling the warning exits instead.
        assertThrows(AppHost.Exit.class, cancel::performClick);
    }

    @Test
    public void afterReinstallTheAccountIsFoundAndTheAdListShowsAsACarousel() {
        agreedWithBook(0);
        launch();
        host.runUntil(() -> user.getInt("UserID", 0) != 0);
        int id = user.getInt("UserID", 0);

        // Simulates a reinstall: activities are closed, both pref stores are wiped, only the
        // agreement flag is restored, and ads_enabled "1" is set in the "local_kuy" prefs.
        MyApplication.getInstance().finishAllActivities();
        user.edit().clear().commit();
        AppPrefs.clear(host.app);
        AppPrefs.saveAgreeFlag(host.app, 1);
        host.app.getSharedPreferences("local_kuy", 0).edit().putString("ads_enabled", "1").commit();
        WelcomeActivity welcome = launch();
        host.runUntil(() -> welcome.adLayout.getVisibility() == View.VISIBLE);
        // The ad pager holds two pages. The account is found again under the same id, and the
        // stub's TTS token is loaded into the config.
        assertEquals(2, welcome.adPager.getAdapter().getCount());
        assertEquals(id, user.getInt("UserID", 0));
        host.runUntil(() -> "stub-tts-token".equals(MyApplication.appConfig.ttsToken));
        runUntilTop(BookActivity.class);
    }

    @Test
    public void aVipUserSeesNoAd() {
        agreedWithBook(0);
        launch();
        host.runUntil(() -> user.getInt("UserID", 0) != 0);
        // Marks the stub's only user as VIP so the next login reports it.
        host.stub.users.values().iterator().next().vip = true;

        WelcomeActivity welcome = relaunch();
        // Even 1400 ms into the relaunch the ad stays hidden, and VIP status is stored as "1".
        host.run(1400);
        assertEquals(View.GONE, welcome.adLayout.getVisibility());
        assertEquals("1", AppPrefs.getVipStatus(host.app));
        runUntilTop(BookActivity.class);
    }

    @Test
    public void theLoginGateShowsTheCurrentBookThenOpensTheMainScreen() {
        agreedWithBook(1);
        launch();
        LoginActivity login = (LoginActivity) runUntilTop(LoginActivity.class);
        host.runUntil(() -> login.contentLayout.getVisibility() == View.VISIBLE);
        // The gate shows book 1's name and grade, then opens the main screen with haskewen and
        // hasbiji both "1".
        assertEquals("人教版", login.nameText.getText().toString());
        assertEquals("三年级上册 ", login.gradeText.getText().toString());
        runUntilTop(Main2Activity.class);
        Intent main = host.top().getIntent();
        assertEquals("1", main.getStringExtra("haskewen"));
        assertEquals("1", main.getStringExtra("hasbiji"));
    }

    @Test
    public void anUpdateDownloadsAndInstalls() {
        agreedWithBook(1);
        // With this update array the dialog's positive button downloads the file and hands it to
        // the package installer. In the next test, with a first element of 2, its neutral button
        // leads to exit.
        host.stub.update = JSONArray.parseArray("[1, \"修复问题\", \"app.apk\"]");
        launch();
        AlertDialog update = dialog();
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.lastExternal() != null);
        assertEquals("application/vnd.android.package-archive", host.lastExternal().getType());
        // The download's progress bar on the login gate reaches 100 by the time the install intent
        // leaves.
        assertEquals(100, ((LoginActivity) host.top()).progressBar.getProgress());
    }

    @Test
    public void cancellingAForcedUpdateExits() {
        agreedWithBook(1);
        host.stub.update = JSONArray.parseArray("[2, \"必须更新\", \"app.apk\"]");
        launch();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The exit follows later, so 1500 ms must run before it throws.
        assertThrows(AppHost.Exit.class, () -> host.run(1500));
    }

    @Test
    public void aChosenBookBecomesCurrentAndTheLoginGateShowsIt() {
        agreedWithBook(0);
        launch();
        BookActivity books = (BookActivity) runUntilTop(BookActivity.class);
        // Four category tabs load. The third is already in the selected colour without a tap.
        host.runUntil(() -> books.categoryContainer.getChildCount() == 4);
        TextView newConcept = (TextView) books.categoryContainer.getChildAt(2);
        assertEquals("新概念英语", newConcept.getText().toString());
        assertEquals(books.getResources().getColor(R.color.selected_color), newConcept.getCurrentTextColor());
        host.runUntil(() -> books.bookListView.getChildCount() == 1);
        // The category lists one book. Tapping its name opens the detail screen, whose grid has
        // one item to choose.
        books.bookListView.getChildAt(0).findViewById(R.id.name_text).performClick();

        BookDetailActivity detail = (BookDetailActivity) runUntilTop(BookDetailActivity.class);
        assertEquals("第一册", detail.titleView.getText().toString());
        host.runUntil(() -> detail.bookGrid.getChildCount() == 1);
        detail.bookGrid.getChildAt(0).performClick();

        LoginActivity login = (LoginActivity) runUntilTop(LoginActivity.class);
        host.runUntil(() -> login.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals("新概念英语", login.nameText.getText().toString());
        // Choosing stores CurBook 2 locally and bookId 2 on the stub user, and the gate then shows
        // that book.
        assertEquals(2, user.getInt("CurBook", 0));
        assertEquals(2, host.stub.users.values().iterator().next().bookId);
    }

    @Test
    public void aTypeThatEndedTheCategoryBeforeIsListedInTheNextTabToo() {
        // Changes the type of the stub's second book. The first tab then lists a single entry
        // whose name is that type text.
        host.stub.data.getJSONArray("books").getJSONObject(1).put("type", "三年级");
        agreedWithBook(0);
        launch();
        BookActivity books = (BookActivity) runUntilTop(BookActivity.class);
        host.runUntil(() -> books.bookListView.getChildCount() == 1);
        assertEquals("三年级", ((TextView) books.bookListView.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void failedRepliesShowTheirErrors() {
        agreedWithBook(1);
        // Both book requests fail with their own codes. The toast waited for is the category
        // error.
        host.stub.route("new_books", request -> StubServer.reply(-102, null));
        host.stub.route("book_type", request -> StubServer.reply(-104, null));
        launch();
        runUntilTop(BookActivity.class);
        host.runUntil(() -> "获取书本分类信息出错！".equals(ShadowToast.getTextOfLatestToast()));

        // With the stub stopped, the launch request fails with code -97 in a toast. The welcome
        // screen is still on top 3000 ms later.
        host.stub.stop();
        WelcomeActivity welcome = relaunch();
        host.runUntil(() -> "请求服务错误：-97".equals(ShadowToast.getTextOfLatestToast()));
        host.run(3000);
        assertTrue(host.top() == welcome);
    }
}
