package com.brineria.xgnyydc.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.xgnyydc.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import res.ResId;
import stub.AppHost;
import stub.StubServer;

/** Contact us and the app list, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ContactAndAppListTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        MyApplication.appConfig.emailMode = false;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A user of the stub, signed in on this phone as the welcome screen leaves it. */
    private StubServer.User signIn() {
        StubServer.User user = host.stub.newUser(MyApplication.getDeviceInfo());
        host.app.getSharedPreferences("kaouyu", 0).edit().putInt("UserID", user.id).putString("UserIndex", user.session).commit();
        return user;
    }

    private Dialog dialogShowing() {
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void toast(String text) {
        host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactUsShowsTheServiceAccountCopiesTheCodeAndExpandsTheText() {
        StubServer.User user = signIn();
        ContactUsActivity activity = (ContactUsActivity) host.start(new Intent(host.app, ContactUsActivity.class));
        host.runUntil(() -> activity.wechatText.length() > 0);
        assertEquals("servicedesk", activity.wechatText.getText().toString());
        assertEquals(3, activity.adapter.getCount());
        View accountRow = activity.adapter.getView(1, null, activity.listView);
        assertEquals("客服微信公众号：servicedesk", ((TextView) accountRow.findViewById(ResId.titleId)).getText().toString());
        assertTrue(new File(host.app.getFilesDir(), "service_qcode.jpg").length() > 0);
        assertNotNull(activity.qrcodeImage.getDrawable());

        activity.adapter.getView(2, null, activity.listView).performClick();
        toast("客服码已复制到剪贴板。");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(ClipboardManager.class);
        assertEquals("KF" + user.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("KF" + user.id, ((ContactItem) activity.adapter.getItem(2)).getTitle());

        activity.expandLayout.performClick();
        host.runUntil(() -> activity.contentText.getVisibility() == View.VISIBLE);
        assertTrue(activity.contentText.getText().toString().startsWith("遇到问题请先复制服务码"));
        activity.expandLayout.performClick();
        assertEquals(View.GONE, activity.contentText.getVisibility());

        activity.adapter.getView(0, null, activity.listView).performClick();
        host.runUntil(() -> host.top() instanceof AboutUsActivity);
    }

    @Test
    public void contactUsWithoutAKnownUserGetsNoServiceCode() {
        ContactUsActivity activity = (ContactUsActivity) host.start(new Intent(host.app, ContactUsActivity.class));
        activity.adapter.getView(2, null, activity.listView).performClick();
        toast("获取服务码失败失败。");
    }

    @Test
    public void appListShowsTheAppsOpensDownloadsAndEnlargesTheQr() {
        signIn();
        AppMarketActivity activity = (AppMarketActivity) host.start(new Intent(host.app, AppMarketActivity.class));
        ListView list = activity.findViewById(ResId.list_view);
        host.runUntil(() -> list.getAdapter() != null && activity.loadingDialog == null);
        assertEquals(2, list.getAdapter().getCount());
        host.runUntil(() -> new File(activity.appDir, "app2.png").isFile());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("同步口语：跟读课文，练好发音", ((TextView) row.findViewById(ResId.name_text)).getText().toString());

        String page = "https://www.example/apps/kouyu";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        row.findViewById(ResId.open_button).performClick();
        host.run(100);
        assertEquals(page, host.lastExternal().getDataString());

        row.findViewById(ResId.share_button).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("同步口语", shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().contains("下载次数：1200"));

        row.findViewById(ResId.download_button).performClick();
        assertEquals(View.VISIBLE, activity.progressContainer.getVisibility());
        host.runUntil(() -> "application/vnd.android.package-archive".equals(host.lastExternal().getType()));
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        assertEquals("100%", activity.percentText.getText().toString());
        assertEquals(64 * 1024, new File(host.app.getExternalFilesDir("Download"), "kouyu.apk").length());

        host.runUntil(() -> list.getChildCount() > 0);
        TextView hint = list.getChildAt(0).findViewById(ResId.hint_text);
        host.runUntil(() -> hint.getCompoundDrawables()[3] != null);
        assertEquals("扫码下载（点击放大）", hint.getText().toString());
        hint.performClick();
        assertNotNull(dialogShowing().findViewById(ResId.qr_image));
    }

    @Test
    public void appListWithoutTheServerClosesItsLoadingDialog() {
        host.app.getSharedPreferences("server", 0).edit().putString("base_url", "http://127.0.0.1:9").commit();
        AppMarketActivity activity = (AppMarketActivity) host.start(new Intent(host.app, AppMarketActivity.class));
        Dialog loading = ShadowDialog.getLatestDialog();
        host.runUntil(() -> !loading.isShowing());
        assertNull(activity.loadingDialog);
    }
}
