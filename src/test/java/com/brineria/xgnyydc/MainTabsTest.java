/*
 * Drives the main screen and the user centre through an AppHost, which starts the app against a
 * stub server and advances the main looper by the given milliseconds. Each test gets a fresh host
 * in setUp. tearDown stops it and clears the old-user flag on the static app config, so a value
 * set in one test cannot leak into the next. The helpers launch to the main screen with book 1
 * current, switch to the centre tab, find list rows by their title text, wait for the latest alert
 * dialog, and pop the next intent the app asked to start. Tests tap views and then wait with run
 * or runUntil until the asynchronous stub replies show on screen.
 */
package com.brineria.xgnyydc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.book.BookDetailActivity;
import com.brineria.xgnyydc.fragment.HomeMyFragment;
import com.brineria.xgnyydc.set.ClearActivity;
import com.brineria.xgnyydc.set.SettingsActivity;
import com.brineria.xgnyydc.user.AboutUsActivity;
import com.brineria.xgnyydc.util.AppPrefs;

import fragment.Tab2Fragment;
import fragment.Tab0Fragment;
import fragment.Tab1Fragment;
import fragment.Tab3Fragment;
import fragment.Tab4Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.AppHost;
import stub.StubServer;

/** The main screen's tabs, the user centre, settings and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * One host per test; it owns the app, the stub server and the clock the waits advance.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
        // appConfig is reached statically and outlives a test, so m_olduser, which one test sets
        // to true before launch, must be put back here.
        MyApplication.appConfig.m_olduser = false;
    }

    /** From the launcher, with the agreement accepted and book 1 chosen before, to the main screen. */
    private Main2Activity launchToMain() {
        return host.launchToMain(1);
    }

    private HomeMyFragment openCentre(Main2Activity main) {
        // tabLayout5 is the sixth tab, which the first test maps to HomeMyFragment. The 200 ms run
        // lets the fragment switch settle before the cast, which would throw if another page were
        // still current.
        main.tabLayout5.performClick();
        host.run(200);
        return (HomeMyFragment) main.currentFragment;
    }

    private ListView list(Fragment fragment, int id) {
        // The id picks the list: listview holds the centre's rows and listview2 its share entries.
        // A fragment whose view is not yet created gives null here and a NullPointerException.
        return fragment.getView().findViewById(id);
    }

    /** Taps the row of the centre's list (or share list) whose title is given. */
    private void tapRow(ListView list, String title) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view is
        // not found and the helper fails with AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private AlertDialog dialog() {
        // Waits for a showing AlertDialog specifically, so an earlier dismissed dialog or another
        // dialog type does not end the wait, and the cast below cannot fail.
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The activity the app asked for last, taken off the queue before the host would start it. */
    private Intent nextStarted() {
        // getNextStartedActivity removes the intent from Robolectric's queue. Each call therefore
        // returns a later start, and a second call for one start gets null.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void eachTabOpensItsPageAndLightsItsOwnTextAndIcon() {
        Main2Activity main = launchToMain();
        assertTrue(main.currentFragment instanceof Tab0Fragment);
        // With the extras launchToMain produces, the second and fourth tabs are visible. The next
        // test shows them hidden.
        assertEquals(View.VISIBLE, main.tabLayout1.getVisibility());
        assertEquals(View.VISIBLE, main.tabLayout3.getVisibility());

        View[] tabs = {main.tabLayout0, main.tabLayout1, main.tabLayout2, main.tabLayout3, main.tabLayout4, main.tabLayout5};
        // Both arrays are ordered by tab position, not by field suffix. The fourth tab's label is
        // tabText5 and the first tab's icon is tabIcon1, so index j means the same tab in all five
        // arrays.
        TextView[] texts = {main.tabText0, main.tabText1, main.tabText2, main.tabText5, main.tabText3, main.tabText4};
        ImageView[] icons = {main.tabIcon1, main.tabIcon2, main.tabIcon3, main.tabIcon0, main.tabIcon4, main.tabIcon5};
        Class<?>[] pages = {Tab0Fragment.class, Tab1Fragment.class, Tab2Fragment.class, Tab3Fragment.class, Tab4Fragment.class, HomeMyFragment.class};
        int[] selectedIcons = {R.drawable.tab0_selected, R.drawable.tab1_selected, R.drawable.tab2_selected,
                R.drawable.tab3_selected, R.drawable.tab4_selected, R.drawable.tab5_selected};
        int selected = main.getResources().getColor(R.color.tab_text_selected);
        // Clicks run from the last tab down to the first so that every click changes the
        // selection. Tab0Fragment is already current at launch, so ascending order would open by
        // clicking the selected tab.
        for (int i = 5; i >= 0; i--) {
            tabs[i].performClick();
            host.run(100);
            assertEquals(pages[i], main.currentFragment.getClass());
            assertTrue(main.currentFragment.isVisible());
            // For each clicked tab i, exactly one tab may show the selected colour and its
            // selected icon. At i = 2, tab 2 must match on both, and tabs 0, 1, 3, 4 and 5 must
            // match on neither.
            for (int j = 0; j < 6; j++) {
                assertEquals(i == j, texts[j].getCurrentTextColor() == selected);
                assertEquals(i == j, shadowOf(icons[j].getDrawable()).getCreatedFromResId() == selectedIcons[j]);
            }
        }
    }

    @Test
    public void hiddenTabsTheChosenTabAfterRecreationAndBackTwiceToExit() {
        // With haskewen "0" and hasbiji "-1", the second and fourth tabs must be GONE. StartTest
        // shows the login gate passing "1" for both.
        Intent intent = new Intent(host.app, Main2Activity.class).putExtra("haskewen", "0").putExtra("hasbiji", "-1");
        // The activity is built directly rather than through the host, so the controller can
        // recreate it.
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        Main2Activity main = controller.get();
        assertEquals(View.GONE, main.tabLayout1.getVisibility());
        assertEquals(View.GONE, main.tabLayout3.getVisibility());
        main.tabLayout4.performClick();

        // recreate destroys the activity and rebuilds it from saved state. The new instance must
        // restore selected tab 4 and its page.
        Main2Activity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, again.selectedTab);
        assertTrue(again.currentFragment instanceof Tab4Fragment);
        // The fifth tab's label is tabText3, following the same mapping as in the first test.
        assertEquals(again.getResources().getColor(R.color.tab_text_selected), again.tabText3.getCurrentTextColor());
        again.tabLayout0.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After switching back to the first tab, every fragment the manager holds must be hidden
        // except the current one.
        for (Fragment page : again.getSupportFragmentManager().getFragments()) {
            assertEquals(page == again.currentFragment, page.isVisible());
        }

        // The clock moves 1100 ms before the first back press. That press only toasts and leaves
        // the activity running. The immediate second press finishes it, and the app's exit reaches
        // the test as AppHost.Exit.
        host.run(1100);
        again.onBackPressed();
        assertEquals("再按一次退出" + again.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertThrows(AppHost.Exit.class, again::onBackPressed);
        assertTrue(again.isFinishing());
    }

    @Test
    public void tab0ListsTheBooksUnitsAndOpensTheTappedUnitsWords() {
        Main2Activity main = launchToMain();
        main.tabLayout0.performClick();
        host.run(100);
        ListView units = list(main.currentFragment, R.id.listview);
        // The unit list fills asynchronously from the stub, so the test waits for the book's two
        // rows.
        host.runUntil(() -> units.getChildCount() == 2);
        assertEquals("Unit 1 Hello", units.getItemAtPosition(0));
        // The tap is at position 1, id 1, yet the intent carries unit_id 12 and the second unit's
        // name. The extras therefore come from the unit data, not from the position.
        units.performItemClick(units.getChildAt(1), 1, 1);
        Intent opened = nextStarted();
        assertEquals("com.brineria.xgnyydc.word.WordListActivity", opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("book_id"));
        assertEquals("12", opened.getStringExtra("unit_id"));
        assertEquals("Unit 2 Colours", opened.getStringExtra("unit_name"));
    }

    @Test
    public void unitsThatFailToLoadShowAnError() {
        // The units request gets code -2 with no data, which must end in the unit-loading error
        // toast.
        host.stub.route("units", request -> StubServer.reply(-2, null));
        launchToMain();
        host.runUntil(() -> "获取单元信息出错！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theUserCentreShowsTheLoggedInUserAndItsRowsWork() {
        HomeMyFragment centre = openCentre(launchToMain());
        // The stub made exactly one user at launch. Its id predicts the name shown: user 7 with
        // book 1 reads C7-B1.
        int id = host.stub.users.keySet().iterator().next();
        View page = centre.getView();
        assertEquals("个人中心", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("C" + id + "-B1", ((TextView) page.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("版本：com.brineria.xgnyydc  V1.0", ((TextView) page.findViewById(R.id.version_tv)).getText().toString());
        ListView rows = list(centre, R.id.listview);

        tapRow(rows, "关于我们");
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The change-book row's second text shows the current book's name and grade, the same pair
        // the login gate shows in StartTest.
        assertEquals("人教版 三年级上册 ", ((TextView) rows.getChildAt(rowIndex(rows, "更换课本")).findViewById(R.id.tv2)).getText().toString());
        tapRow(rows, "更换课本");
        // The intent is started through the host, so the book detail screen really runs and loads
        // its two grid items.
        BookDetailActivity books = (BookDetailActivity) host.start(nextStarted());
        host.runUntil(() -> books.bookGrid.getChildCount() == 2);

        tapRow(rows, "下载更新");
        Intent update = nextStarted();
        // Only the VIEW action, the link's start and its userid and sign parameters are checked,
        // not the sign value.
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        String link = update.getData().toString();
        assertTrue(link.startsWith("https://app.vendor.example/Ufiles/downloadmax?"));
        assertTrue(link.contains("userid=" + id) && link.contains("&sign="));

        tapRow(rows, "客服微信公众号：servicedesk");
        // The index is looked up once, after the tap, so the wait can read a fixed child. The
        // fetched code lands in that row's second text as KF plus the user id, e.g. KF7.
        int service = rowIndex(rows, "客服微信公众号：servicedesk");
        host.runUntil(() -> ("服务码：KF" + id).equals(((TextView) rows.getChildAt(service).findViewById(R.id.tv2)).getText().toString()));

        ListView shares = list(centre, R.id.listview2);
        // Without the old-user flag there is one local share entry, named after the app. The app's
        // QR image must also exist and be non-empty in the files dir.
        assertEquals(1, shares.getCount());
        assertEquals(centre.getString(R.string.app_name) + "App", ((TextView) shares.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        assertTrue(new File(host.app.getFilesDir(), "img_appqcode.jpg").length() > 0);

        tapRow(rows, "推荐给朋友");
        // Tapping the recommend row records a state beginning with Share in the shared config.
        assertTrue(MyApplication.appConfig.state.startsWith("Share"));
    }

    /**
     * Returns -1 when no laid-out row has the title. getChildAt(-1) then yields null, and the
     * caller fails on findViewById.
     */
    private int rowIndex(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void aServiceCodeThatCannotBeFetchedSaysSo() {
        // The service-code request gets code -126, which must end in the fetch-failure toast.
        host.stub.route("servicecode", request -> StubServer.reply(-126, null));
        HomeMyFragment centre = openCentre(launchToMain());
        tapRow(list(centre, R.id.listview), "客服微信公众号：servicedesk");
        host.runUntil(() -> "获取服务码失败失败。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void exitAsksThenExits() {
        HomeMyFragment centre = openCentre(launchToMain());
        // The button only asks. The positive button performs the exit, which reaches the test as
        // AppHost.Exit, and the hosting activity is then finishing.
        centre.getView().findViewById(R.id.logout_bt).performClick();
        AlertDialog exit = dialog();
        assertThrows(AppHost.Exit.class, exit.getButton(AlertDialog.BUTTON_POSITIVE)::performClick);
        assertTrue(centre.getActivity().isFinishing());
    }

    @Test
    public void cancellingTheAccountAsksThenWipesTheLocalDataAndExits() {
        HomeMyFragment centre = openCentre(launchToMain());
        centre.getView().findViewById(R.id.useroff_bt).performClick();
        // Confirming empties the stored user and book at once, while the exit itself fires later.
        // Running 1500 ms is enough for it to throw.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("", AppPrefs.getUser(host.app));
        assertEquals("", AppPrefs.getBookId(host.app));
        assertThrows(AppHost.Exit.class, () -> host.run(1500));
    }

    @Test
    public void anOldUserSeesTheServersSharesAndCancellingLogsOut() {
        // Set before launch so the centre reads it when built. tearDown clears it again.
        MyApplication.appConfig.m_olduser = true;
        HomeMyFragment centre = openCentre(launchToMain());
        ListView shares = list(centre, R.id.listview2);
        // An old user's share list comes from the server with two entries instead of the single
        // local one.
        host.runUntil(() -> shares.getCount() == 2);
        assertEquals("同步课堂 App", ((TextView) shares.getChildAt(0).findViewById(R.id.tv)).getText().toString());

        centre.getView().findViewById(R.id.useroff_bt).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // For an old user, the first confirmation leads to a second dialog. Its positive button
        // clears the user, queues LoginActivity and exits.
        AlertDialog logout = dialog();
        assertThrows(AppHost.Exit.class, logout.getButton(AlertDialog.BUTTON_POSITIVE)::performClick);
        assertEquals("", AppPrefs.getUser(host.app));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theThreeAudioSwitchesFlipAndAreKept() {
        HomeMyFragment centre = openCentre(launchToMain());
        tapRow(list(centre, R.id.listview), "用户练习音频设置");
        // host.run returns an activity after advancing, here the settings screen the row started.
        SettingsActivity settings = (SettingsActivity) host.run(100);
        assertEquals("设置", settings.titleView.getText().toString());
        // Default switches are first off, second off, third on.
        assertIcons(settings, R.drawable.icon_off, R.drawable.icon_off, R.drawable.icon_on);

        // Each row flips its icon and stores the new value at once. The first goes off to on and
        // is stored as "1"; the third goes on to off and is also stored as "1". A stored "1"
        // therefore does not mean the same icon for both switches.
        settings.firstToggleRow.performClick();
        settings.thirdToggleRow.performClick();
        assertIcons(settings, R.drawable.icon_on, R.drawable.icon_off, R.drawable.icon_off);
        assertEquals("1", AppPrefs.getFirstToggle(host.app));
        assertEquals("1", AppPrefs.getThirdToggle(host.app));

        // Leaving and reopening reads the prefs back, so the new screen shows the flipped icons.
        // Flipping the first switch again stores "0".
        settings.backButtonRow.performClick();
        host.run(100);
        tapRow(list(centre, R.id.listview), "用户练习音频设置");
        SettingsActivity again = (SettingsActivity) host.run(100);
        assertIcons(again, R.drawable.icon_on, R.drawable.icon_off, R.drawable.icon_off);
        again.firstToggleRow.performClick();
        assertEquals("0", AppPrefs.getFirstToggle(host.app));
    }

    private void assertIcons(SettingsActivity settings, int first, int second, int third) {
        assertEquals(first, shadowOf(settings.firstToggleIcon.getDrawable()).getCreatedFromResId());
        assertEquals(second, shadowOf(settings.secondToggleIcon.getDrawable()).getCreatedFromResId());
        assertEquals(third, shadowOf(settings.thirdToggleIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clearingTheCacheAsksThenDeletesTheFilesAndKeepsTheFolders() throws Exception {
        HomeMyFragment centre = openCentre(launchToMain());
        // A media file is planted under files/videocache before the clear screen opens, so the
        // test can see what gets deleted.
        File folder = new File(host.app.getFilesDir(), "videocache");
        folder.mkdirs();
        File media = new File(folder, "1_a.mp3");
        assertTrue(media.createNewFile());
        tapRow(list(centre, R.id.listview), "清除缓存");
        ClearActivity clear = (ClearActivity) host.run(100);
        assertEquals("清除缓存", clear.titleView.getText().toString());

        clear.clearCacheRow.performClick();
        // The negative button cancels, and the file must still exist.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(media.exists());

        clear.clearCacheRow.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously. Files are removed but the folder stays, and the QR
        // image the user centre wrote is removed too.
        host.runUntil(() -> !media.exists());
        assertTrue(folder.isDirectory());
        assertFalse(new File(host.app.getFilesDir(), "img_appqcode.jpg").exists());
    }
}
