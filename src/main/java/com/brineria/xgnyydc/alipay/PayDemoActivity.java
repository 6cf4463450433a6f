/*
 * Shows one book's purchase screen and runs its payment flow. onCreate requests book data, which
 * bookInfoHandler merges into a stored Book, saves, renders and uses to wire the pay buttons. A
 * button click sends an order request whose reply reaches orderHandler. That handler either opens
 * a pending-order dialog, sends a WeChat PayReq, or runs an Alipay PayTask on a worker thread. The
 * Alipay result goes to paymentResultHandler, which waits, then asks the server to confirm;
 * activateHandler records the outcome and schedules a logout back to LoginActivity.
 */
package com.brineria.xgnyydc.alipay;

import ui.ActivityNavigator;

import databinding.PayDemoBinding;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.book.Book;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;
import res.ColorResources;
import res.StringRes;

import payment.PayResult;
import payment.AuthResult;
import payment.PendingDialog;

import json.JsonParser;

import ui.DialogHelper;
import toast.ToastUtil;

/**
 * The handlers below share state through currentBook, pendingDialog, progressDialog and
 * payOrder.orderNo, so each one relies on an earlier one having set these.
 */
public class PayDemoActivity extends BaseActivity {

    /**
     * Created and registered in onCreate; orderHandler's code-109 branch calls it without a null
     * check, so that reply must arrive after onCreate has run.
     */
    public IWXAPI wxApi;

    public TextView titleText, discountLabel, saleHintText, salePriceText;
    public TextView originalPriceText, detailText;
    public TextView headerText, activationLabel;
    public TextView bookInfoText, adLine1View, adLine2View, adLine3View, adLine4View, adLine5View;

    public LinearLayout backLayout, payPanel;
    public LinearLayout adContainer1, adContainer2, adContainer3, adContainer4, adContainer5;
    public Button activateButton, wechatPayButton, scanPayButton;

    /**
     * Assigned only when an Alipay result has status 9000, and dismissed by the delayed
     * confirmation runnable three seconds later.
     */
    public Dialog progressDialog;
    public PayDemoBinding viewBinding;
    /**
     * Set only when orderHandler receives code 9; the list-mode confirmation reads its order
     * number from it.
     */
    private PendingDialog pendingDialog;
    /**
     * Stays null until a code-106 reply arrives; the button listeners that read it are installed
     * only after it has been filled.
     */
    public Book currentBook;
    /**
     * Bound to the main looper, so it can update views directly; every reply to the book request
     * lands here.
     */
    public Handler bookInfoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                // Dismissed before the code check, so any reply, success or failure, ends the
                // loading spinner opened in onCreate.
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                if(msg.what== 106){
                    JSONArray jArr = (JSONArray) msg.obj;
                    if (jArr != null){
                        // Index 0 is the book id; optInt returns the default 0 for a missing or
                        // non-numeric value, so those cases also take the failure toast.
                        int iQid = jArr.optInt(0,0);
                        if (iQid == 0) {
                            ToastUtil.show("获取书本信息失败！");
                            return;
                        } else {
                            // Reveals the ad lines that onCreate made INVISIBLE while loading.
                            adLine1View.setVisibility(View.VISIBLE);
                            adLine2View.setVisibility(View.VISIBLE);
                            adLine3View.setVisibility(View.VISIBLE);
                            adLine4View.setVisibility(View.VISIBLE);
                            adLine5View.setVisibility(View.VISIBLE);
                            // The server fields are merged into the stored copy, so values not in
                            // the array (name, grade, semester, active) keep their saved values;
                            // missing or unparsable JSON starts from an empty Book.
                            String jsonString = AppPrefs.getBookJson(PayDemoActivity.this);
                            currentBook = JsonParser.fromJson(jsonString, Book.class);
                            if(currentBook==null) currentBook = new Book();
                            // Array layout: 0 id, 1 price, 2 sale price, 3 detail HTML, 4 ad text,
                            // 5 amount paid, 6 payment time, 7 expiry; prices are strings holding
                            // whole cents.
                            currentBook.setId(jArr.optString(0,"0"));
                            currentBook.setPrice(jArr.optString(1,"0"));
                            currentBook.setSale_price(jArr.optString(2,"9999"));
                            currentBook.setDetail(jArr.optString(3,""));
                            currentBook.setAd_info(jArr.optString(4,""));

                            // A paid value of 0 or more marks the book as bought; -1 is the
                            // default when it is absent. For example, 1990 is formatted as 19.90,
                            // and the three-line summary then replaces the ad text.
                            int paid = jArr.optInt(5,-1);
                            String paid_dt = jArr.optString(6,"");
                            String expire_dt = jArr.optString(7,"");
                            if (paid >= 0) {
                                String active_info = String.format(Locale.getDefault(), "本书您已购买。\r\n支付金额：￥%.2f\r\n支付时间：%s\r\n有效日期：%s", ((double) paid / (double) 100), paid_dt, expire_dt);
                                currentBook.setAd_info(active_info);
                                currentBook.setActive(true);
                            }
                            // Saves the active flag, the merged book JSON and the id so that later
                            // launches and the click checks below see them. The flag is written as
                            // "0" whenever the book is not active.
                            AppPrefs.setActive(PayDemoActivity.this,currentBook.isActive()?"1":"0");
                            AppPrefs.saveBookJson(PayDemoActivity.this, JsonParser.toJson(currentBook));
                            AppPrefs.saveBookId(PayDemoActivity.this, currentBook.getId());
                            activationLabel.setTextColor(getResources().getColor(ColorResources.colorText));
                            activationLabel.setBackgroundColor(getResources().getColor(ColorResources.colorBackground));

                            String bookInfo = currentBook.getName() + " " + currentBook.getGrade() + " " + currentBook.getSemester();
                            bookInfoText.setText(bookInfo);
                            discountLabel.setVisibility(View.GONE);
                            saleHintText.setVisibility(View.GONE);
                            // The strike-through original price appears only when the gap is more
                            // than 49. For example, price "2990" and sale "1990" give 1000, which
                            // shows "定价：￥29.90". Integer.parseInt requires whole-number strings
                            // here.
                            if ((Integer.parseInt(currentBook.getPrice()) - Integer.parseInt(currentBook.getSale_price())) > 49) {
                                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                String priceTxt = String.format(Locale.getDefault(), "定价：￥%.2f", (Float.parseFloat(currentBook.getPrice()) / 100.0));
                                originalPriceText.setText(priceTxt);
                                originalPriceText.setVisibility(View.VISIBLE);
                            } else {
                                originalPriceText.setVisibility(View.GONE);
                            }
                            // Converts cents to a display amount; for example, "1990" becomes
                            // "￥19.90".
                            String payTxt = String.format(Locale.getDefault(),"￥%.2f",(Float.parseFloat(currentBook.getSale_price())/100.0));
                            salePriceText.setText(payTxt);
                            if (currentBook.getDetail() != null) {
                                // The detail is rendered as HTML rather than as plain text.
                                detailText.setText(Html.fromHtml(currentBook.getDetail()));
                            }
                            // Split on CRLF into at most five visible lines, and any further lines
                            // are ignored. An empty string still splits into one empty element, so
                            // the first container stays visible with blank text.
                            String[] ad_info = currentBook.getAd_info().split("\r\n");
                            if (ad_info.length > 0) {
                                adContainer1.setVisibility(View.VISIBLE);
                                adLine1View.setText(ad_info[0]);
                            } else {
                                adContainer1.setVisibility(View.GONE);
                            }
                            if (ad_info.length > 1) {
                                adContainer2.setVisibility(View.VISIBLE);
                                adLine2View.setText(ad_info[1]);
                            } else {
                                adContainer2.setVisibility(View.GONE);
                            }
                            if (ad_info.length > 2) {
                                adContainer3.setVisibility(View.VISIBLE);
                                adLine3View.setText(ad_info[2]);
                            } else {
                                adContainer3.setVisibility(View.GONE);
                            }
                            if (ad_info.length > 3) {
                                adContainer4.setVisibility(View.VISIBLE);
                                adLine4View.setText(ad_info[3]);
                            } else {
                                adContainer4.setVisibility(View.GONE);
                            }
                            if (ad_info.length > 4) {
                                adContainer5.setVisibility(View.VISIBLE);
                                adLine5View.setText(ad_info[4]);
                            } else {
                                adContainer5.setVisibility(View.GONE);
                            }
                            // Either the saved flag or the book's own flag counts as purchased. In
                            // that case the pay panel and WeChat button are hidden and the scan
                            // button is relabelled to open the store listing.
                            if (AppPrefs.getActiveState(PayDemoActivity.this).equals("1") || currentBook.isActive()) {
                                activateButton.setBackgroundColor(getResources().getColor(ColorResources.colorActivated));
                                activateButton.setText("已激活");
                                wechatPayButton.setVisibility(View.GONE);
                                scanPayButton.setText("打分支持");
                                payPanel.setVisibility(View.GONE);
                            } else {
                                scanPayButton.setText("扫码支付");
                                payPanel.setVisibility(View.VISIBLE);
                            }

                            // Listeners are replaced on every code-106 reply. Each one checks the
                            // purchase state again at click time, because activateHandler can set
                            // the flag after this rendering.
                            activateButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (AppPrefs.getActiveState(PayDemoActivity.this).equals("1") || currentBook.isActive()) {
                                        ToastUtil.show("本用户已经购买此书，请勿重复购买。");
                                    } else {
                                        AsyncHttpPost asyncHttpPost = AsyncHttpPost.getInstance(orderHandler);
                                        // The two buttons differ only in the first payorder
                                        // argument, 1 here and 0 for the WeChat button; the reply
                                        // goes to orderHandler.
                                        asyncHttpPost.payorder(1, currentBook.getId(), currentBook.getSale_price());
                                    }
                                }
                            });
                            wechatPayButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (AppPrefs.getActiveState(PayDemoActivity.this).equals("1") || currentBook.isActive()) {
                                        ToastUtil.show("本用户已经购买此书，请勿重复购买。");
                                    } else{
                                        AsyncHttpPost asyncHttpPost = AsyncHttpPost.getInstance(orderHandler);
                                        asyncHttpPost.payorder(0, currentBook.getId(), currentBook.getSale_price());
                                    }
                                }
                            });
                            scanPayButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if("扫码支付".equals(scanPayButton.getText().toString())){
                                        if (AppPrefs.getActiveState(PayDemoActivity.this).equals("1") || currentBook.isActive()) {
                                            ToastUtil.show("本用户已经购买此书，请勿重复购买。");
                                        } else{
                                            Intent intent = new Intent(PayDemoActivity.this, PayByQrcodeActivity.class);
                                            startActivity(intent);
                                        }
                                    } else{
                                        try {
                                            // Opens this app's market listing; when no app handles
                                            // the market scheme, startActivity throws and the
                                            // catch shows a toast instead.
                                            Uri uri = Uri.parse("market://details?id=com.brineria.xgnyydc");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            PayDemoActivity.this.startActivity(intent);
                                        } catch (Exception e) {
                                            ToastUtil.show("您的手机没有安装Android应用市场");
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else{
                    ToastUtil.show("获取课本失败！");
                }
            }
        }
    };
    /**
     * Receives order replies: 9 opens the pending-order dialog, 109 carries WeChat prepay data,
     * 110 carries a signed Alipay order string, and any other code shows an error toast.
     */
    public Handler orderHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                if(msg.what==9){
                    // This handler is passed to PendingDialog so that requests made from the
                    // dialog reply here as well.
                    pendingDialog = new PendingDialog(PayDemoActivity.this, (JSONArray) msg.obj, this);
                    pendingDialog.show();
                }else if(msg.what==109){
                    JSONArray jArr = (JSONArray) msg.obj;
                    int is_ok = jArr.optInt(0, -1);
                    String biz_msg = jArr.optString(1, "");
                    // Index 0 must be 0 and index 1 must be exactly "success"; otherwise the reply
                    // is dropped without a message.
                    if (is_ok==0 && biz_msg.equals("success")) {
                        // Stored so that later confirmation can query this order.
                        payOrder.orderNo = jArr.optString(2,"");
                        JSONObject wxObj = jArr.optJSONObject(3);
                        if(wxObj!=null){
                            // Missing return_code or result_code default to SUCCESS, so only an
                            // explicit failure value stops the request.
                            String return_code = wxObj.optString("return_code","SUCCESS");
                            if(return_code.equals("SUCCESS")){
                                String result_code = wxObj.optString("result_code","SUCCESS");
                                if(result_code.equals("SUCCESS")){
                                    // Checks for the WeChat app before building the request,
                                    // because sendReq needs it installed to open the payment.
                                    if (!wxApi.isWXAppInstalled()) {
                                        ToastUtil.show("您尚未安装微信，请安装微信后再试。");
                                        return;
                                    }
                                    PayReq req = new PayReq();
                                    req.appId = wxObj.optString("appid");
                                    req.nonceStr = wxObj.optString("noncestr");
                                    req.packageValue = wxObj.optString("package");
                                    req.partnerId = wxObj.optString("partnerid");
                                    req.prepayId = wxObj.optString("prepayid");
                                    req.timeStamp = wxObj.optString("timestamp");
                                    req.sign = wxObj.optString("sign");
                                    wxApi.sendReq(req);
                                }else{
                                    String err_code_des = wxObj.optString("err_code_des","微信支付失败。");
                                    ToastUtil.show(err_code_des);
                                }
                            }else{
                                String return_msg = wxObj.optString("return_msg","微信支付调用返回错误。");
                                ToastUtil.show(return_msg);
                            }
                        }
                    }
                }else if(msg.what==110){
                    JSONArray jArr = (JSONArray) msg.obj;
                    String orderNo = jArr.optString(0, "");
                    // A missing order string defaults to "FAIL", which skips payment without any
                    // toast.
                    final String orderInfo = jArr.optString(1, "FAIL");
                    if (!orderInfo.equals("FAIL")) {
                        payOrder.orderNo = orderNo;
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayDemoActivity.this);
                                // payV2 returns the result map once the user finishes in the
                                // Alipay screen; the map is posted back so that handling happens
                                // on paymentResultHandler's thread.
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                Message resultMsg = new Message();
                                resultMsg.what = SDK_PAY_FLAG;
                                resultMsg.obj = result;
                                paymentResultHandler.sendMessage(resultMsg);
                            }
                        };

                        // 支付接口需在子线程中调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }else{
                    ToastUtil.show("订单异常！");
                }
            }
        }
    };
    /**
     * Receives the server's order-confirmation reply. Every outcome except an unexpected code ends
     * in a delayed logout.
     */
    public Handler activateHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg!=null){
                if(msg.what==108){
                    boolean paySuccess = false;
                    JSONArray jArrResult = (JSONArray) msg.obj;
                    int paid = 0;
                    String tradeState = "";
                    String dtStart = "";
                    String dtEnd = "";
                    if(jArrResult!=null){
                        tradeState = jArrResult.optString(0, "");
                        paid = jArrResult.optInt(1, 0);
                        dtStart = jArrResult.optString(2, "");
                        dtEnd = jArrResult.optString(3, "");
                        // Any of these three trade states counts as paid, sets the saved active
                        // flag to "1" and thanks the user.
                        if (tradeState.equals("TRADE_SUCCESS") || tradeState.equals("TRADE_FINISHED") || tradeState.equals("SUCCESS")) {
                            paySuccess = true;
                            AppPrefs.setActive(PayDemoActivity.this,"1");
                            ToastUtil.show("已成功激活，感谢您的使用！");
                        }
                    }
                    if(paySuccess){
                        // The review dialog appears only when index 1 is exactly 1 and both dates
                        // are present; otherwise a successful payment logs out after 2000 ms.
                        if(paid==1 && !TextUtils.isEmpty(dtStart) && !TextUtils.isEmpty(dtEnd)) {
                            String[] buttons = {"取消", "去商店好评"};
                            DialogHelper.showConfirmDialog(PayDemoActivity.this, dtStart, dtEnd, buttons,
                                    new DialogHelper.DialogButtonListener() {
                                        @Override
                                        public void onCancel(Dialog dialog, Object tag) {
                                            logoutDelayed(1000);
                                        }

                                        @Override
                                        public void onButtonClick(Dialog dialog, int position, Object tag) {
                                            if (position == 1) {
                                                // The flag is set before leaving for the store, so
                                                // that onResume sees it on return and logs out.
                                                AppPrefs.setRatePrompt(PayDemoActivity.this,1);
                                                ActivityUtil.openAppStore(PayDemoActivity.this);
                                            } else
                                                logoutDelayed(1000);
                                        }
                                    }, false, true, null);
                        }else
                            logoutDelayed(2000);
                    }else{
                        ToastUtil.show("支付出现问题，请稍后再试。");
                        // A failed confirmation also forces a logout, after 2500 ms.
                        logoutDelayed(2500);
                    }
                } else{
                    ToastUtil.show("支付返回数据出错，请稍后再试。");
                }
            }
        }

    };
    /**
     * Clears the saved token, finishes every activity through MyApplication and opens
     * LoginActivity after the delay. The runnable returns early if this activity is no longer
     * valid by then. new Handler() binds to the caller's looper, and every caller here runs on the
     * main thread.
     */
    private void logoutDelayed(final int time){
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (!ActivityUtil.isActivityValid(PayDemoActivity.this)) {
                    return;
                }
                AppPrefs.saveToken(PayDemoActivity.this,"");
                MyApplication.getInstance().finishAllActivities();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        }, time);//time 毫秒
    }
    /**
     * Marks Alipay payment results so they are told apart from case 2 in paymentResultHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Handles results from the payment SDK. Only SDK_PAY_FLAG messages are sent from this file,
     * from the worker thread started in orderHandler.
     */
    public final Handler paymentResultHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj,true);
                    String resultStatus = authResult.getResultStatus();
                    // resultStatus 为9000 且 resultCode 为200 时视为成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String resultCode = authResult.getResultCode();
                        if(TextUtils.equals(resultCode,"200")){
                            showMessage(PayDemoActivity.this, getString(StringRes.payResultSuccess) + authResult);
                        }else{
                            showMessage(PayDemoActivity.this, getString(StringRes.payResultFailed) + authResult);
                        }
                    } else {
                        showMessage(PayDemoActivity.this, getString(StringRes.payResultFailed) + authResult);
                    }
                    break;
                }
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000 时，延迟后向服务端确认订单状态
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The dialog is non-cancelable and stays up for the 3000 ms wait before
                        // the server is asked to confirm.
                        progressDialog = showLoadingDialog("支付结果确认中...", false, null);
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                if (!ActivityUtil.isActivityValid(PayDemoActivity.this)) {
                                    return;
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Outside list mode, the order number saved from the 110 reply is
                                // queried. In list mode, activation uses the order number held by
                                // pendingDialog, which requires that the code-9 dialog was created
                                // first. Both replies go to activateHandler.
                                if(!payOrder.listMode){
                                    AsyncHttpPost asyncHttpPost = AsyncHttpPost.getInstance(activateHandler);
                                    asyncHttpPost.new_aliqueryorder(payOrder.orderNo);
                                }else{
                                    AsyncHttpPost asyncHttpPost = AsyncHttpPost.getInstance(activateHandler);
                                    asyncHttpPost.activateBook(AppPrefs.getUserId(PayDemoActivity.this), AppPrefs.getToken(PayDemoActivity.this), pendingDialog.getOrderNo());
                                }
                            }
                        }, 3000);//3 秒
                    } else
                        ToastUtil.show("您取消了支付");
                    break;
                }
            }
        }
    };

    /**
     * isReady gates all setup. The views used here must already have been bound by initViews. In
     * list mode it requests the book list, otherwise the detail for payOrder.bookId; with neither,
     * only a toast is shown and the loading dialog is left open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isReady()) {
            return;
        }
        wxApi = WXAPIFactory.createWXAPI(this,AppConfig.APP_ID);
        wxApi.registerApp(AppConfig.APP_ID);
        headerText.setText("APP激活");
        loadingDialog = showLoadingDialog("数据加载中...",false,null);
        adLine1View.setVisibility(View.INVISIBLE);
        adLine2View.setVisibility(View.INVISIBLE);
        adLine3View.setVisibility(View.INVISIBLE);
        adLine4View.setVisibility(View.INVISIBLE);
        adLine5View.setVisibility(View.INVISIBLE);
        if(payOrder.listMode){
            AsyncHttpPost asHttpPost = AsyncHttpPost.getInstance(bookInfoHandler);
            asHttpPost.books(AppPrefs.getUserId(this),"","",AppPrefs.getToken(this));
        }else if(payOrder.bookId>0){
            AsyncHttpPost asHttpPost = AsyncHttpPost.getInstance(bookInfoHandler);
            asHttpPost.bookdetail(String.valueOf(payOrder.bookId));
        } else{
            ToastUtil.show("书本信息无效，请退出App后重试。");
        }
    }

    /**
     * The rate-prompt flag is 1 only after the user chose the store from the post-payment dialog;
     * returning here resets it and logs out after 1000 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppPrefs.getRatePrompt(this) == 1) {
            AppPrefs.setRatePrompt(this, 0);
            logoutDelayed(1000);
        }
    }
    /**
     * Inflates the layout through view binding and copies each view into the public fields that
     * the handlers use; headerText and backLayout come from the nested content layout.
     */
    @Override
    public void initViews() {
        super.initViews();
        viewBinding = PayDemoBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());

        titleText = viewBinding.titleText;
        discountLabel = viewBinding.discountLabel;
        saleHintText = viewBinding.saleHintText;
        salePriceText = viewBinding.salePriceText;
        detailText = viewBinding.detailText;
        originalPriceText = viewBinding.originalPriceText;

        backLayout = viewBinding.content.backLayout;
        headerText = viewBinding.content.headerText;
        activationLabel = viewBinding.activationLabel;
        payPanel = viewBinding.payPanel;
        activateButton = viewBinding.activateButton;
        wechatPayButton = viewBinding.wechatPayButton;
        scanPayButton = viewBinding.scanPayButton;
        bookInfoText = viewBinding.bookInfoText;
        adLine1View = viewBinding.adLine1View;
        adLine2View = viewBinding.adLine2View;
        adLine3View = viewBinding.adLine3View;
        adLine4View = viewBinding.adLine4View;
        adLine5View = viewBinding.adLine5View;
        adContainer1 = viewBinding.adContainer1;
        adContainer2 = viewBinding.adContainer2;
        adContainer3 = viewBinding.adContainer3;
        adContainer4 = viewBinding.adContainer4;
        adContainer5 = viewBinding.adContainer5;
    }

    /**
     * The back area only finishes this activity; no pending payment or dialog is cancelled.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PayDemoActivity.this.finish();
            }
        });
    }

    /**
     * Applies status-bar styling to the title bar inside the bound layout, so viewBinding must
     * already be set.
     */
    @Override
    public void fitTitleBar() {
        super.fitTitleBar();
        ActivityNavigator.setStatusBar(this, viewBinding.content.titleBar);
    }

    /**
     * The OK button has no click listener, so it only dismisses the dialog; the given listener,
     * which may be null, runs on every dismissal.
     */
    public static void showAlertDialog(final Context context, String msg, final DialogInterface.OnDismissListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(StringRes.okText, null)
                .setOnDismissListener(listener)
                .show();
    }

    /**
     * Alert with no dismissal callback.
     */
    public static void showAlert(Context context, String msg) {
        showAlertDialog(context, msg, null);
    }

    /**
     * Used for payment-result messages; it only forwards to showAlert.
     */
    public static void showMessage(Context context, String msg) {
        showAlert(context, msg);
    }

}
