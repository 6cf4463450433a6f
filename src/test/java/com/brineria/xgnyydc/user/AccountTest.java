/*
 * Robolectric tests cover re-login and the account screens against the stub server: Alipay,
 * WeChat-app and WeChat-QR login, the paid-record dialog, my orders, contact us and the app list.
 * signIn writes a stub user's id and session to the "kaouyu" preferences and to
 * MyApplication.appConfig, where the screens read the signed-in user. The login SDKs are stood in
 * for by AuthTask.nextAnswer, a proxy IWXAPI placed in ReloginActivity.wxApi, and the QR listener
 * taken from the WeChat SDK by reflection. Each test then waits on the host for dialogs, toasts or
 * the next top activity.
 */
package com.brineria.xgnyydc.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.ResId;

import stub.AppHost;
import stub.StubServer;

/** Log in again with the paid records (Alipay, WeChat, QR), contact us, the app list and my orders, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Created per test in setUp and stopped in tearDown; holds the app, the stub server and the
     * record of started activities.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // appConfig is static, so both flags are reset before every test. Each test starts on the
        // old order call and without email mode unless it switches them itself.
        MyApplication.appConfig.useNewOrderApi = false;
        MyApplication.appConfig.emailMode = false;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A user of the stub, signed in on this phone as the welcome screen leaves it, book 1 current. */
    private StubServer.User signIn(String device) {
        // The stub creates the user and ties it to the given device name.
        // aRecordOfAnotherDeviceCannotBeChosen uses a different name from the phone's own.
        StubServer.User user = host.stub.newUser(device);
        // commit rather than apply, so the values are on disk before any screen reads them.
        host.app.getSharedPreferences("kaouyu", 0).edit().putInt("UserID", user.id).putString("UserIndex", user.session).commit();
        MyApplication.appConfig.userId = user.id;
        MyApplication.appConfig.setBookId(1);
        return user;
    }

    private void paid(StubServer.User user, int bookId) {
        // Creates a stub order of 1800 for the book and marks it paid by its order number, so the
        // book shows up in paid records and my orders.
        host.stub.markPaid(host.stub.newOrder(user, bookId, 1800).orderNo);
    }

    /** The re-login screen as the user centre's "重新登录" row starts it: no extras. */
    private ReloginActivity relogin() {
        ReloginActivity activity = (ReloginActivity) host.start(new Intent(host.app, ReloginActivity.class));
        // A non-empty title means the intro text came back from the server, so the screen is ready
        // for clicks.
        host.runUntil(() -> activity.titleText.length() > 0);
        return activity;
    }

    /** The Alipay app's answer when the user authorizes the login. */
    private void grantAlipay() {
        Map<String, String> granted = new HashMap<>();
        // Status 9000 with an auth code is the success answer the screen expects. Without this
        // answer the screen reports that Alipay did not authorize.
        granted.put("resultStatus", "9000");
        granted.put("result", "success=true&auth_code=A1B2&result_code=200&user_id=2088000000000001");
        // AuthTask.nextAnswer is what the next Alipay auth call returns.
        AuthTask.nextAnswer = granted;
    }

    /** Logs in again by Alipay, authorized, and returns the paid-record dialog. */
    private Dialog paidRecordsByAlipay(ReloginActivity activity) {
        activity.loginTypeGroup.check(ResId.ALIPAY_RADIO_ID);
        grantAlipay();
        activity.agreeButton.performClick();
        return dialogShowing();
    }

    private Dialog dialogShowing() {
        // Waits for a dialog that is currently showing, not just the last one created.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void toast(String text) {
        // Polls until the latest toast has exactly this text, since the server answers come in on
        // later ticks.
        host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reloginShowsTheIntroAndAgreementLinksAndCloses() {
        signIn(MyApplication.getDeviceInfo());
        ReloginActivity activity = relogin();
        assertEquals("重新登录", activity.loginButton.getText().toString());
        assertTrue(activity.titleText.getText().toString().startsWith("同步课本的单词"));
        assertEquals("欢迎使用" + activity.getString(R.string.app_name) + "。", activity.welcomeText.getText().toString());
        assertEquals("拒绝并退出", activity.refuseButton.getText().toString());

        Spanned agreement = (Spanned) activity.agreementText.getText();
        // The agreement text has clickable spans: linkType 1 covers the user-agreement words and
        // the other span covers the privacy-policy words.
        for (ReloginActivity.AgreementSpan link : agreement.getSpans(0, agreement.length(), ReloginActivity.AgreementSpan.class)) {
            assertEquals(link.linkType == 1 ? "用户协议" : "隐私政策",
                    agreement.subSequence(agreement.getSpanStart(link), agreement.getSpanEnd(link)).toString());
            link.onClick(activity.agreementText);
        }
        host.run(100);
        // Clicking both spans starts exactly two activities, the agreement screen and the privacy
        // screen.
        assertEquals(2, host.started.size());
        assertTrue(host.started.stream().anyMatch(intent -> intent.getComponent().getClassName().equals(UserXieyiActivity.class.getName())));
        assertTrue(host.started.stream().anyMatch(intent -> intent.getComponent().getClassName().equals(UserYinsiActivity.class.getName())));

        // Agreeing before choosing a login type only shows a hint toast.
        activity.agreeButton.performClick();
        assertEquals("请选择登录方式。", ShadowToast.getTextOfLatestToast());
        activity.closeContainer.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * The app's exit is reported by AppHost as Exit, so this test passes only if the refuse button
     * ends the app.
     */
    @Test(expected = AppHost.Exit.class)
    public void refuseExitsTheApp() {
        signIn(MyApplication.getDeviceInfo());
        relogin().refuseButton.performClick();
    }

    @Test
    public void reloginWithoutTheServerSaysSo() {
        // Points the server base URL at a local port where nothing answers, so the intro fetch
        // fails.
        host.app.getSharedPreferences("server", 0).edit().putString("base_url", "http://127.0.0.1:9").commit();
        host.start(new Intent(host.app, ReloginActivity.class));
        toast("获取简要说明失败！");
    }

    @Test
    public void alipayRefusalIsHandledAndAGrantShowsThePaidRecords() {
        StubServer.User user = signIn(MyApplication.getDeviceInfo());
        paid(user, 2);
        ReloginActivity activity = relogin();
        activity.loginTypeGroup.check(ResId.ALIPAY_RADIO_ID);
        // No Alipay answer is set yet, so this attempt is refused and ends in a toast.
        activity.agreeButton.performClick();
        toast("支付宝未能正常授权！");

        ListView rows = paidRecordsByAlipay(activity).findViewById(R.id.lvPayBook);
        // Row 0 is a header, so one paid book gives two rows.
        assertEquals(2, rows.getAdapter().getCount()); // the header and the paid book
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(String.valueOf(user.id), ((TextView) row.findViewById(R.id.tvUserID)).getText().toString());
        assertEquals("新概念英语 第一册", ((TextView) row.findViewById(R.id.tvBookName)).getText().toString());
    }

    @Test
    public void alipayGrantWithoutPaymentGoesOnAsGuest() {
        signIn(MyApplication.getDeviceInfo());
        ReloginActivity activity = relogin();
        activity.loginTypeGroup.check(ResId.ALIPAY_RADIO_ID);
        grantAlipay();
        activity.agreeButton.performClick();
        // A user with no paid order goes straight to LoginActivity as a guest, and the re-login
        // screen finishes.
        host.runUntil(() -> host.top() instanceof LoginActivity);
        assertEquals("登录成功。您还没有付费，将以访客（Guest）身份使用App。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Plays the WeChat app: installed, new enough, and keeping the requests it is sent. */
    private List<BaseReq> fakeWeChat() {
        List<BaseReq> sent = new ArrayList<>();
        // A dynamic proxy stands in for the WeChat API: it reports the app as installed and new
        // enough, and keeps every request sent.
        ReloginActivity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled": return true;
                        case "getWXAppSupportAPI": return 0x28000000;
                        case "sendReq": sent.add((BaseReq) args[0]); return true;
                        // Other calls return false, 0 or null to match their return type, since a
                        // null for a primitive return would throw when unboxed.
                        default: return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        return sent;
    }

    @Test
    public void wechatAuthCarriesTheStateWXEntryChecks() {
        StubServer.User user = signIn(MyApplication.getDeviceInfo());
        paid(user, 1);
        ReloginActivity activity = relogin();
        activity.loginTypeGroup.check(ResId.WECHAT_RADIO_ID);
        // With the real SDK and no WeChat installed, the screen must report it and drop its
        // loading dialog.
        activity.agreeButton.performClick(); // the real SDK: no WeChat here
        assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loadingDialog.isShowing());

        List<BaseReq> sent = fakeWeChat();
        activity.agreeButton.performClick();
        // The auth request asks for the user-info scope. Its state starts with ReLogin and is
        // stored in appConfig.state, the value WXEntryActivity compares answers against.
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state.startsWith("ReLogin"));
        assertEquals(MyApplication.appConfig.state, req.state);

        // WeChat answers through WXEntryActivity: another state is refused, this one goes on.
        WXEntryActivity entry = (WXEntryActivity) host.start(new Intent(host.app, WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        // A state with the right prefix but a different value must still be refused.
        resp.state = "ReLoginforged1";
        resp.code = "wx-code";
        entry.onResp(resp);
        assertEquals("微信验证失败。", ShadowToast.getTextOfLatestToast());
        // A second entry activity receives the genuine answer, whose state matches, so the
        // paid-record dialog opens.
        entry = (WXEntryActivity) host.start(new Intent(host.app, WXEntryActivity.class));
        resp.state = req.state;
        entry.onResp(resp);
        ListView rows = dialogShowing().findViewById(R.id.lvPayBook);
        assertEquals(2, rows.getAdapter().getCount());
    }

    /** The QR login's listener inside the WeChat SDK, which reports the scan. */
    private OAuthListener qrListener() throws Exception {
        Object oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        for (Field field : oauth.getClass().getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (OAuthListener) ((List<?>) field.get(oauth)).get(0);
            }
        }
        throw new AssertionError("no listener");
    }

    @Test
    public void qrLoginShowsTheCodeDialogAndItsResultFindsThePaidRecords() throws Exception {
        // Replaces the async executor with one that drops every task, so the SDK's QR request
        // never runs and the test calls the listener itself.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // WeChat's QR service: the test answers for it
        StubServer.User user = signIn(MyApplication.getDeviceInfo());
        paid(user, 1);
        ReloginActivity activity = relogin();
        // The QR button is shown only while the WeChat login type is chosen.
        assertEquals(View.INVISIBLE, activity.qrcodeButton.getVisibility());
        activity.loginTypeGroup.check(ResId.WECHAT_RADIO_ID);
        assertEquals(View.VISIBLE, activity.qrcodeButton.getVisibility());

        activity.qrcodeButton.performClick();
        Dialog qr = dialogShowing();
        TextView title = qr.findViewById(R.id.tvTitle);
        assertEquals("正在生成二维码...", title.getText().toString());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 300×300 PNG is enough to act as the QR image.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        qrListener().onAuthGotQrcode("qr.png", png.toByteArray());
        // Once the image arrives, the title asks the user to stay on the page and the progress bar
        // hides.
        assertEquals("扫码完成前请勿退出此页面", title.getText().toString());
        assertEquals(View.GONE, qr.findViewById(R.id.pbCode).getVisibility());
        // A cancelled scan closes the dialog and shows a toast.
        qrListener().onAuthFinish(OAuthErrCode.WechatAuth_Err_Cancel, null);
        assertFalse(qr.isShowing());
        assertEquals("未正常扫码授权。", ShadowToast.getTextOfLatestToast());

        activity.qrcodeButton.performClick();
        // Waits for a new QR dialog, distinct from the one closed above.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != qr && ShadowDialog.getLatestDialog().isShowing());
        // A successful scan with a code leads to the paid-record dialog.
        qrListener().onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "qr-code");
        host.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvPayBook) != null);
    }

    @Test
    public void choosingAPaidRecordStoresItsUserAndBookAndRestartsAtLogin() {
        StubServer.User user = signIn(MyApplication.getDeviceInfo());
        paid(user, 2);
        Dialog dialog = paidRecordsByAlipay(relogin());
        // Logging in with no row selected is refused with a toast.
        dialog.findViewById(R.id.btLogin).performClick();
        assertEquals("您没有选择付费记录，登录失败。", ShadowToast.getTextOfLatestToast());

        ListView rows = dialog.findViewById(R.id.lvPayBook);
        // Position 1 is the first record, since row 0 is the header.
        rows.performItemClick(null, 1, 1);
        assertTrue(((RadioButton) rows.getAdapter().getView(1, null, rows).findViewById(R.id.rbSelect)).isChecked());
        dialog.findViewById(R.id.btLogin).performClick();
        host.runUntil(() -> host.top() instanceof LoginActivity);
        // The chosen record's book and user are saved both to appConfig and to the preferences the
        // app reads at login.
        assertEquals(2, MyApplication.appConfig.bookId);
        assertEquals("2", AppPrefs.getBookId(host.app));
        assertEquals(user.id, host.app.getSharedPreferences("kaouyu", 0).getInt("UserID", 0));
        assertEquals(String.valueOf(user.id), AppPrefs.getUserId(host.app));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRecordOfAnotherDeviceCannotBeChosen() {
        StubServer.User user = signIn("phone-A");
        // The stub now also ties the same user to a second device, so its paid record belongs to
        // more than one device.
        host.stub.devices.put("phone-B", user);
        paid(user, 1);
        ListView rows = paidRecordsByAlipay(relogin()).findViewById(R.id.lvPayBook);
        // Such a row's radio is disabled, and tapping it only explains that access is granted per
        // device.
        assertFalse(rows.getAdapter().getView(1, null, rows).findViewById(R.id.rbSelect).isEnabled());
        rows.performItemClick(null, 1, 1);
        assertEquals("本应用按设备授权，您已经在太多设备上重新登录此账号，请使用您购买本应用的设备登录。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutRowsThePaidRecordDialogSaysSo() {
        signIn(MyApplication.getDeviceInfo());
        // An empty array gives no records; the dialog says no re-login is needed, and cancel goes
        // to LoginActivity.
        new SelectUserDialog(relogin(), new JSONArray()).Show();
        Dialog dialog = dialogShowing();
        assertEquals("您没有付费记录，无需重新登录。", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btCancel).performClick();
        host.runUntil(() -> host.top() instanceof LoginActivity);
    }

    @Test
    public void myOrdersListsThePaidOrdersAndSwitchesToTheChosenBook() {
        StubServer.User user = signIn(MyApplication.getDeviceInfo());
        paid(user, 2);
        // My orders authenticates with the saved token.
        AppPrefs.saveToken(host.app, user.session);
        UserOrderActivity activity = (UserOrderActivity) host.start(new Intent(host.app, UserOrderActivity.class));
        assertEquals("我的订单", activity.titleView.getText().toString());
        host.runUntil(() -> activity.orderListView.getAdapter() != null);
        View row = activity.orderListView.getAdapter().getView(0, null, activity.orderListView);
        assertEquals("新概念英语 第一册", ((TextView) row.findViewById(ResId.titleText)).getText().toString());
        assertEquals("支付方式：微信支付", ((TextView) row.findViewById(ResId.payTypeText)).getText().toString());
        // The purchase date is shown with a time and the expiry date without one, so only their
        // shapes are checked.
        assertTrue(((TextView) row.findViewById(ResId.dateText)).getText().toString().matches("购买日期：\\d{4}-\\d\\d-\\d\\d .*"));
        assertTrue(((TextView) row.findViewById(ResId.validText)).getText().toString().matches("有效期：\\d{4}-\\d\\d-\\d\\d"));

        activity.orderListView.performItemClick(row, 0, 0);
        AlertDialog confirm = (AlertDialog) dialogShowing();
        assertEquals("确定切换到课本“新概念英语 第一册”吗？", shadowOf(confirm).getMessage().toString());
        // Confirming the switch saves book 2, clears the token to an empty string and restarts at
        // LoginActivity.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.top() instanceof LoginActivity);
        assertEquals(2, MyApplication.appConfig.bookId);
        assertEquals("2", AppPrefs.getBookId(host.app));
        assertEquals("", AppPrefs.getToken(host.app));
    }

    @Test
    public void myOrdersByTheNewOrderCallComeAsOrderItems() {
        StubServer.User user = signIn(MyApplication.getDeviceInfo());
        paid(user, 1);
        AppPrefs.saveToken(host.app, user.session);
        // With the new order call, orders are built as OrderItem objects carrying the book id as a
        // string.
        MyApplication.appConfig.useNewOrderApi = true;
        UserOrderActivity activity = (UserOrderActivity) host.start(new Intent(host.app, UserOrderActivity.class));
        host.runUntil(() -> activity.orderListView.getAdapter() != null);
        assertEquals("1", ((OrderItem) activity.orders.get(0)).getBookId());
    }

    @Test
    public void anOrderWithoutABookIdSwitchesNothing() {
        StubServer.User user = signIn(MyApplication.getDeviceInfo());
        // Replaces the stub's new_myorder answer with one paid order whose last field is null,
        // which is the order without a book id.
        host.stub.route("new_myorder", request -> StubServer.reply(120, List.of(Arrays.asList("会员", "一年",
                "2026-12-01 10:00:00", "ORD1U" + user.id, "微信支付", "2027-12-01", 1800, "已支付", 2, null))));
        UserOrderActivity activity = (UserOrderActivity) host.start(new Intent(host.app, UserOrderActivity.class));
        host.runUntil(() -> activity.orderListView.getAdapter() != null);
        Dialog before = ShadowDialog.getLatestDialog();
        activity.orderListView.performItemClick(activity.orderListView.getAdapter().getView(0, null, activity.orderListView), 0, 0);
        // Tapping that order opens no dialog and starts nothing, so this screen stays on top.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertTrue(host.top() == activity);
    }

    @Test
    public void myOrdersWithoutOrdersSaysSo() {
        signIn(MyApplication.getDeviceInfo());
        host.start(new Intent(host.app, UserOrderActivity.class));
        // An account without orders only gets a toast.
        toast("暂无订单记录");
    }

    @Test
    public void contactUsShowsTheServiceAccountCopiesTheCodeAndExpandsTheText() {
        StubServer.User user = signIn(MyApplication.getDeviceInfo());
        ContactUsActivity activity = (ContactUsActivity) host.start(new Intent(host.app, ContactUsActivity.class));
        host.runUntil(() -> activity.wechatText.length() > 0);
        assertEquals("servicedesk", activity.wechatText.getText().toString());
        // The list has three rows: row 0 opens About Us, row 1 shows the service account and row 2
        // holds the service code.
        assertEquals(3, activity.adapter.getCount());
        View accountRow = activity.adapter.getView(1, null, activity.listView);
        assertEquals("客服微信公众号：servicedesk", ((TextView) accountRow.findViewById(ResId.titleId)).getText().toString());
        // The service QR image is downloaded into the files directory and then shown.
        assertTrue(new File(host.app.getFilesDir(), "service_qcode.jpg").length() > 0);
        assertNotNull(activity.qrcodeImage.getDrawable());

        activity.adapter.getView(2, null, activity.listView).performClick();
        toast("客服码已复制到剪贴板。");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(ClipboardManager.class);
        // The service code, KF followed by the user id, is put on the clipboard and also becomes
        // row 2's title.
        assertEquals("KF" + user.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("KF" + user.id, ((ContactItem) activity.adapter.getItem(2)).getTitle());

        // expandLayout toggles the help text: the first click shows it once loaded, and the second
        // hides it.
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
        // Without a signed-in user the service-code request fails and only a toast appears.
        activity.adapter.getView(2, null, activity.listView).performClick();
        toast("获取服务码失败失败。");
    }

    @Test
    public void appListWithoutAppsOrWithoutTheServerStopsLoading() {
        signIn(MyApplication.getDeviceInfo());
        host.stub.data.put("apps", new com.alibaba.fastjson.JSONArray());
        AppMarketActivity empty = (AppMarketActivity) host.start(new Intent(host.app, AppMarketActivity.class));
        // Both an empty app list and a failed request must clear loadingDialog to null, so the
        // spinner never stays up.
        host.runUntil(() -> empty.loadingDialog == null);

        // Stops the stub server so the second screen's request fails.
        host.stub.stop();
        AppMarketActivity failed = (AppMarketActivity) host.start(new Intent(host.app, AppMarketActivity.class));
        host.runUntil(() -> failed.loadingDialog == null);
        toast("获取应用列表失败！");
    }

    @Test
    public void appListShowsTheAppsOpensDownloadsAndEnlargesTheQr() {
        signIn(MyApplication.getDeviceInfo());
        AppMarketActivity activity = (AppMarketActivity) host.start(new Intent(host.app, AppMarketActivity.class));
        ListView list = activity.findViewById(ResId.list_view);
        host.runUntil(() -> list.getAdapter() != null && activity.loadingDialog == null);
        assertEquals(2, list.getAdapter().getCount());
        // Icons are downloaded into appDir; waiting for the second app's icon ensures both rows
        // have theirs.
        host.runUntil(() -> new File(activity.appDir, "app2.png").isFile());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("同步口语：跟读课文，练好发音", ((TextView) row.findViewById(ResId.name_text)).getText().toString());

        String page = "https://www.example/apps/kouyu";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the app page, so the open button's ACTION_VIEW intent resolves.
        // host.lastExternal records the intent sent out of the app.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        row.findViewById(ResId.open_button).performClick();
        host.run(100);
        assertEquals(page, host.lastExternal().getDataString());

        row.findViewById(ResId.share_button).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("同步口语", shadowOf(info).getTitle().toString());
        // The share button opens an info dialog titled with the app's short name and listing its
        // download count.
        assertTrue(shadowOf(info).getMessage().toString().contains("下载次数：1200"));

        row.findViewById(ResId.download_button).performClick();
        assertEquals(View.VISIBLE, activity.progressContainer.getVisibility());
        // The download shows progress and ends by handing the APK to the installer by its MIME
        // type. Afterwards the progress panel is hidden at 100%, and the 64 KiB file sits in the
        // external Download directory.
        host.runUntil(() -> "application/vnd.android.package-archive".equals(host.lastExternal().getType()));
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        assertEquals("100%", activity.percentText.getText().toString());
        assertEquals(64 * 1024, new File(host.app.getExternalFilesDir("Download"), "kouyu.apk").length());

        host.runUntil(() -> list.getChildCount() > 0);
        TextView hint = list.getChildAt(0).findViewById(ResId.hint_text);
        // Index 3 of getCompoundDrawables is the bottom drawable, where the hint's QR image
        // appears once loaded.
        host.runUntil(() -> hint.getCompoundDrawables()[3] != null);
        assertEquals("扫码下载（点击放大）", hint.getText().toString());
        // Tapping the hint opens a dialog with the QR image enlarged.
        hint.performClick();
        assertNotNull(dialogShowing().findViewById(ResId.qr_image));
    }
}
