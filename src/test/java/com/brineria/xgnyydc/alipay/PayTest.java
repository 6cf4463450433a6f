/*
 * Exercises book activation against the stub server: the price page, Alipay and WeChat pay
 * results, QR-code payment, the WeChat entry callbacks and the scanner. setUp clears the payment
 * fields on the static config, a PayOrder. It also makes a stub user for a device and stores its
 * id and session in the prefs and the config, then saves book 1 as current at sale price 1800.
 * Tests mark stub orders paid and feed result messages or WeChat responses straight into the
 * activities, then wait for toasts, dialogs or a LoginActivity start. tearDown clears list mode
 * and the static WXEntryActivity callback before stopping the host.
 */
package com.brineria.xgnyydc.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.book.Book;
import com.brineria.xgnyydc.qrcode.ScanActivity;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.wxapi.WXEntryActivity;
import com.brineria.xgnyydc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import json.JsonParser;
import payment.PendingDialog;
import pay.PayOrder;
import stub.AppHost;
import stub.StubServer;
import ui.DialogHelper;

/** Activation and payment, the WeChat callbacks and the QR scan, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private AppHost host;
    /**
     * The stub's user for this test, kept so orders and paid marks can be made for it.
     */
    private StubServer.User user;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        PayOrder state = MyApplication.appConfig;
        // The config is static, so list mode, order numbers, pay info and QR bitmaps from an
        // earlier test are cleared before each one.
        state.listMode = false;
        state.wxPayInfo = state.aliPayInfo = state.orderNo = null;
        state.wxQrBitmap = state.aliQrBitmap = null;
        // Signed in with book 1 current, as the welcome and login screens leave it.
        user = host.stub.newUser("pay-device");
        user.bookId = 1;
        host.app.getSharedPreferences("kaouyu", 0).edit().putInt("UserID", user.id).putString("UserIndex", user.session).commit();
        state.userId = user.id;
        state.setBookId(1);
        AppPrefs.saveUserId(host.app, String.valueOf(user.id));
        Book book = new Book();
        book.setId("1");
        book.setName("人教版");
        book.setGrade("三年级上册");
        book.setSemester("");
        // The price is in hundredths: 1800 shows as ￥18.00 on the page and becomes an order amount
        // of 1800.
        book.setSale_price("1800");
        AppPrefs.saveBookJson(host.app, JsonParser.toJson(book));
    }

    @After
    public void tearDown() {
        MyApplication.appConfig.listMode = false;
        WXEntryActivity.setCallback(null);
        host.stop();
    }

    /** The activation page as the user centre's "APP激活" row starts it: no extras. */
    private PayDemoActivity payPage() {
        PayDemoActivity page = (PayDemoActivity) host.start(new Intent(host.app, PayDemoActivity.class));
        // A filled sale price shows the book has loaded from the stub.
        host.runUntil(() -> page.salePriceText.length() > 0);
        return page;
    }

    private void toast(String text) {
        host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Dialog dialogShowing() {
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private boolean loginStarted() {
        // Searches every intent the host recorded, so a LoginActivity start at any point in the
        // test counts.
        return host.started.stream().anyMatch(i -> i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    private StubServer.Order lastOrder() {
        // Returns the last order the map yields, or null when the stub has none.
        StubServer.Order last = null;
        for (StubServer.Order order : host.stub.orders.values()) last = order;
        return last;
    }

    @Test
    public void activationPageShowsTheBooksPriceDetailAndAdLines() {
        PayDemoActivity page = payPage();
        // The sale price comes from the stored 1800. Only two ad lines show, and the third
        // container is hidden.
        assertEquals("￥18.00", page.salePriceText.getText().toString());
        assertEquals("定价：￥30.00", page.originalPriceText.getText().toString());
        assertEquals("人教版三年级上册同步课堂", page.detailText.getText().toString().trim());
        assertEquals("同步单词", page.adLine1View.getText().toString());
        assertEquals("课文朗读", page.adLine2View.getText().toString());
        assertEquals(View.GONE, page.adContainer3.getVisibility());
        assertEquals("扫码支付", page.scanPayButton.getText().toString());
    }

    @Test
    public void activationPageWithoutABookOrServerSaysSo() {
        // Book id 0 gives the invalid-book toast. With book 1 back but the stub stopped, fetching
        // the book fails.
        MyApplication.appConfig.setBookId(0);
        host.start(new Intent(host.app, PayDemoActivity.class));
        toast("书本信息无效，请退出App后重试。");
        MyApplication.appConfig.setBookId(1);
        host.stub.stop();
        host.start(new Intent(host.app, PayDemoActivity.class));
        toast("获取课本失败！");
    }

    @Test
    public void alipayLeftUnpaidIsCancelledAndOncePaidActivatesTheBook() {
        PayDemoActivity page = payPage();
        page.activateButton.performClick();
        // The first attempt ends in the cancel toast, yet it has already placed an unpaid stub
        // order for the book's 1800.
        toast("您取消了支付");
        StubServer.Order order = lastOrder();
        assertFalse(order.paid);
        assertEquals(1800, order.amount);

        host.stub.markPaid(order.orderNo);
        // Alipay reports the payment made.
        page.paymentResultHandler.obtainMessage(1, Map.of("resultStatus", "9000")).sendToTarget();
        // Once the order is paid, the result activates the book. Cancelling the review dialog
        // still leads to LoginActivity, and active state "1" is stored.
        toast("已成功激活，感谢您的使用！");
        AlertDialog review = (AlertDialog) dialogShowing();
        review.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消
        host.runUntil(this::loginStarted);
        assertEquals("1", AppPrefs.getActiveState(host.app));

        PayDemoActivity again = payPage();
        // Reopened, the page shows the activated labels and the already-bought line.
        assertEquals("已激活", again.activateButton.getText().toString());
        assertEquals("打分支持", again.scanPayButton.getText().toString());
        assertEquals("本书您已购买。", again.adLine1View.getText().toString());
    }

    @Test
    public void wechatPayPlacesTheOrderAndItsResponseActivatesOnceReviewedAndBack() {
        PayDemoActivity page = payPage();
        page.wechatPayButton.performClick();
        // The order is placed before the install check fails, and its number stays in the config
        // for the later pay response.
        toast("您尚未安装微信，请安装微信后再试。");
        StubServer.Order order = lastOrder();
        assertEquals(order.orderNo, MyApplication.appConfig.orderNo);

        host.stub.markPaid(order.orderNo);
        // Built directly so the test can drive its lifecycle later. errCode 0 is the WeChat SDK's
        // success code.
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.get().onResp(resp);
        toast("已成功激活，感谢您的使用！");
        ((AlertDialog) dialogShowing()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 去商店好评
        host.run(100);
        // The positive button opens the store page for the app's package.
        assertEquals("market://details?id=com.brineria.xgnyydc", host.lastExternal().getDataString());
        // Back from the store: logged out once, and the flag is spent.
        entry.pause().resume();
        host.runUntil(this::loginStarted);
        // The rate prompt pref is back to 0 once the logout has run.
        assertEquals(0, AppPrefs.getRatePrompt(host.app));
    }

    @Test
    public void wechatPayResponseForAnUnpaidOrderReportsFailure() {
        // Only the order number is set, and the stub order stays unpaid. errCode -2 is the SDK's
        // user-cancel code, and it just finishes the entry.
        MyApplication.appConfig.orderNo = host.stub.newOrder(user, 1, 1800).orderNo;
        WXPayEntryActivity cancelled = (WXPayEntryActivity) host.start(new Intent(host.app, WXPayEntryActivity.class));
        PayResp resp = new PayResp();
        resp.errCode = -2;
        cancelled.onResp(resp);
        assertTrue(cancelled.isFinishing());

        WXPayEntryActivity entry = (WXPayEntryActivity) host.start(new Intent(host.app, WXPayEntryActivity.class));
        resp.errCode = 0;
        // A success code for an unpaid order still ends in the failure toast and a logout, so the
        // stub's paid state decides the outcome.
        entry.onResp(resp);
        toast("支付出现问题，请稍后再试。");
        host.runUntil(this::loginStarted);
    }

    @Test
    public void pendingOrderShowsItsDialogWhoseOrderTheListModeActivates() {
        // In list mode the second activation shows the pending order in a PendingDialog instead of
        // placing a new one, so the stub still holds a single order.
        MyApplication.appConfig.listMode = true;
        PayDemoActivity page = payPage();
        page.activateButton.performClick();
        toast("您取消了支付");
        StubServer.Order order = lastOrder();

        page.activateButton.performClick();
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PendingDialog);
        PendingDialog pending = (PendingDialog) ShadowDialog.getLatestDialog();
        assertEquals(order.orderNo, pending.getOrderNo());
        assertEquals(1, host.stub.orders.size());

        host.stub.markPaid(order.orderNo);
        page.paymentResultHandler.obtainMessage(1, Map.of("resultStatus", "9000")).sendToTarget();
        toast("已成功激活，感谢您的使用！");
    }

    private PayByQrcodeActivity qrPage() {
        PayDemoActivity page = payPage();
        page.scanPayButton.performClick();
        // Waits until the QR page is on top and has drawn its Alipay code.
        host.runUntil(() -> host.top() instanceof PayByQrcodeActivity && ((PayByQrcodeActivity) host.top()).alipayQrView.getDrawable() != null);
        return (PayByQrcodeActivity) host.top();
    }

    @Test
    public void qrPaymentDrawsBothCodesKeepsThemAndConfirmsAPaidOne() {
        PayByQrcodeActivity qr = qrPage();
        assertNotNull(qr.wechatQrView.getDrawable());
        // The Alipay info begins with U, the user id, then B1A: user 5 gives U5B1A…. The stub then
        // accepts this value as an order number in markPaid.
        assertTrue(MyApplication.appConfig.aliPayInfo.startsWith("U" + user.id + "B1A"));
        int orders = host.stub.orders.size();
        // Opening the page again places no new order and shows the very bitmap kept in the config.
        PayByQrcodeActivity again = (PayByQrcodeActivity) host.start(new Intent(host.app, PayByQrcodeActivity.class));
        assertEquals(orders, host.stub.orders.size());
        assertSame(MyApplication.appConfig.wxQrBitmap, ((BitmapDrawable) again.wechatQrView.getDrawable()).getBitmap());

        host.stub.markPaid(MyApplication.appConfig.aliPayInfo);
        again.confirmAliButton.performClick();
        toast("已成功激活，感谢您的使用！");
        // Confirming a paid code activates the book and sets paymentDone.
        assertTrue(again.paymentDone);
    }

    @Test
    public void qrConfirmOfAnUnpaidCodeFailsAndLeavesBackNeedsTwoPresses() {
        PayByQrcodeActivity qr = qrPage();
        // The first back press shows a dialog whose OK is disabled. A second press shows one with
        // it enabled.
        qr.onBackPressed();
        assertFalse(((DialogHelper) dialogShowing()).getPositiveButton().isEnabled());
        ShadowDialog.getLatestDialog().dismiss();
        qr.onBackPressed();
        assertTrue(((DialogHelper) dialogShowing()).getPositiveButton().isEnabled());

        // Confirming an unpaid code toasts the failure and then leads to LoginActivity.
        qr.confirmWxButton.performClick();
        host.runUntil(() -> "支付未成功，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
        host.runUntil(this::loginStarted);
    }

    @Test
    public void wechatReloginGoesOnWithTheStoredStateToThePaidOrders() {
        // A paid order for the user exists, and a callback on WXEntryActivity captures the array
        // the app passes on.
        host.stub.markPaid(host.stub.newOrder(user, 1, 1800).orderNo);
        JSONArray[] received = new JSONArray[1];
        WXEntryActivity.setCallback(array -> received[0] = array);
        MyApplication.appConfig.state = "ReLoginab12cd34";
        WXEntryActivity entry = (WXEntryActivity) host.start(new Intent(host.app, WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response state equals the stored state, so the relogin goes on. The first row's
        // second element of the array is the user's id.
        resp.state = "ReLoginab12cd34";
        resp.code = "wx-code";
        entry.onResp(resp);
        host.runUntil(() -> received[0] != null);
        assertEquals(user.id, received[0].optJSONArray(0).optInt(1));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatEntryRefusesAForeignStateAndReportsAShare() {
        MyApplication.appConfig.state = "UserLoginab12cd34";
        WXEntryActivity entry = (WXEntryActivity) host.start(new Intent(host.app, WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response state differs from the stored one after the prefix, and the response is
        // refused with a toast.
        resp.state = "UserLoginzzzzzzzz";
        entry.onResp(resp);
        assertEquals("微信验证失败。", ShadowToast.getTextOfLatestToast());

        WXEntryActivity share = (WXEntryActivity) host.start(new Intent(host.app, WXEntryActivity.class));
        // An empty share response is reported as a successful share and finishes the entry.
        share.onResp(new SendMessageToWX.Resp());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void scanAsksForTheCameraAndReturnsTheDecodedText() {
        ScanActivity scan = (ScanActivity) host.start(new Intent(host.app, ScanActivity.class));
        // Starting the scanner requests the camera. With no grant in the test, the camera error
        // toast shows.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("打开相机出错！请检查是否开启权限！", ShadowToast.getTextOfLatestToast());

        // The scanner view reports a decoded code.
        scan.onScanQRCodeSuccess("B1-CODE");
        // A decoded code finishes the scanner with RESULT_OK and returns the text in the "result"
        // extra.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("B1-CODE", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}
