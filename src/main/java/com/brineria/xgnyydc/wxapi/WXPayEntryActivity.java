/*
 * Handles WeChat Pay results: after a successful pay response it shows a loading dialog, then,
 * after a delay, either asks the user to confirm before querying the order or queries directly by
 * appConfig.orderNo, depending on appConfig.checkPayResult. The server reply reaches handler as
 * message 107; a first element of "SUCCESS" marks the account active and may offer a rating
 * dialog. Most outcomes end in redirectToLogin, which clears the token, finishes all activities
 * and opens LoginActivity. The rate-prompt preference set before opening the store makes onResume
 * run that redirect when the user comes back.
 */
package com.brineria.xgnyydc.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;

import org.json.JSONArray;

import config.AppConfig;
import res.LayoutRes;

import toast.ToastUtil;
import ui.DialogHelper;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI wxApi;
    /**
     * Holds what showLoading returned; the delayed runnables read it through getProgressDialog to
     * dismiss it.
     */
    public Dialog progressDialog;
    /**
     * Kept so showLoading can reuse a dialog that is still showing.
     */
    public Dialog loadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.payResult);
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled; anything else leaves the screen open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode != 0) {
                finish();
                return;
            }
            // The flag picks the confirm-first path (3000 ms, then a yes/no dialog) or the direct
            // query (2000 ms).
            if (MyApplication.appConfig.checkPayResult) {
                progressDialog = showLoading("支付结果确认中...", false, null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed during the wait, so nothing runs
                        // then.
                        if (!ActivityUtil.isActivityValid(WXPayEntryActivity.this)) return;
                        if (getProgressDialog(WXPayEntryActivity.this) != null && getProgressDialog(WXPayEntryActivity.this).isShowing()) getProgressDialog(WXPayEntryActivity.this).dismiss();

                        DialogHelper.showConfirmDialog(WXPayEntryActivity.this, "支付结果确认", "是否完成了支付？", null, "是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reply is delivered to handler below.
                                AsyncHttpPost.getInstance(handler).queryorder(AppPrefs.getUserId(WXPayEntryActivity.this), AppPrefs.getToken(WXPayEntryActivity.this),"10", AppPrefs.getOpenId(WXPayEntryActivity.this));
                            }
                        }, "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining closes the screen with no query and no redirect.
                                finish();
                            }
                        }).show();
                    }
                }, 3000);
            } else {
                progressDialog = showLoading("支付结果确认中...", false, null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtil.isActivityValid(WXPayEntryActivity.this)) return;
                        if (getProgressDialog(WXPayEntryActivity.this) != null && getProgressDialog(WXPayEntryActivity.this).isShowing()) getProgressDialog(WXPayEntryActivity.this).dismiss();
                        // Queries by the order number held in appConfig.
                        AsyncHttpPost.getInstance(handler).new_wxqueryorder(MyApplication.appConfig.orderNo);
                    }
                }, 2000);
            }
        }
    }
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;
            if (msg.what == 107) {
                // Expected layout: [pay, status, title, content]; the opt calls fall back to "" or
                // 0 for missing entries.
                JSONArray array = (JSONArray) msg.obj;
                boolean valid = false;
                String pay = "", title = "", content = "";
                int status = 0;
                if (array != null) {
                    pay = array.optString(0, "");
                    status = array.optInt(1, 0);
                    title = array.optString(2, "");
                    content = array.optString(3, "");
                    // Only an exact "SUCCESS" activates the account; any other value leads to the
                    // failure branch.
                    if (pay.equals("SUCCESS")) {
                        AppPrefs.setActive(WXPayEntryActivity.this, "1");
                        valid = true;
                        ToastUtil.show("已成功激活，感谢您的使用！");
                    }
                }
                if (valid) {
                    // Example: ["SUCCESS",1,"",""] has an empty title, so no dialog is shown and
                    // the redirect waits 2000 ms.
                    if (status == 1&& !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                        String[] buttons = {"取消", "去商店好评"};
                        DialogHelper.showConfirmDialog(WXPayEntryActivity.this, title, content, buttons, new DialogHelper.DialogButtonListener() {
                            @Override
                            public void onButtonClick(Dialog dialog, int index, Object data) {
                                // Index 1 is the store button: the flag is set to 1 so onResume
                                // redirects once the user returns; the other button and cancel
                                // redirect after 1000 ms.
                                if (index == 1) {
                                    AppPrefs.setRatePrompt(WXPayEntryActivity.this, 1);
                                    ActivityUtil.openAppStore(WXPayEntryActivity.this);
                                } else {
                                    scheduleRedirect(WXPayEntryActivity.this, 1000);
                                }
                            }
                            @Override
                            public void onCancel(Dialog dialog, Object data) {
                                scheduleRedirect(WXPayEntryActivity.this, 1000);
                            }
                        }, false, true, null);
                    } else {
                        scheduleRedirect(WXPayEntryActivity.this, 2000);
                    }
                } else {
                    // The redirect still runs after a failed activation, after 2500 ms.
                    ToastUtil.show("支付出现问题，请稍后再试。");
                    scheduleRedirect(WXPayEntryActivity.this, 2500);
                }
            } else {
                // Any other message code only shows a toast; the screen stays open and no redirect
                // is scheduled.
                ToastUtil.show("支付返回数据出错，请稍后再试。");
            }
        }
    };
    public static void scheduleRedirect(WXPayEntryActivity activity, int delayMs) {
        activity.redirectToLogin(delayMs);
    }
    /**
     * Returns null until showLoading has run.
     */
    public static Dialog getProgressDialog(WXPayEntryActivity wxPayEntryActivity) {
        return wxPayEntryActivity.progressDialog;
    }
    /**
     * Finishes every activity and then this one before opening LoginActivity from the application
     * context; delayMs is in milliseconds.
     */
    public final void redirectToLogin(int delayMs) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ActivityUtil.isActivityValid(WXPayEntryActivity.this)) return;
                AppPrefs.saveToken(WXPayEntryActivity.this, "");
                MyApplication.getInstance().finishAllActivities();
                finish();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        }, delayMs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending state of 1 forces the login redirect once when this screen returns to the
        // foreground; the state is cleared as it is read.
        if (AppPrefs.getRatePrompt(this) == 1) {
            AppPrefs.setRatePrompt(this, 0);
            redirectToLogin(1000);
        }
    }

    public Dialog showLoading(String message, boolean cancelable, final Object data) {
        // A new dialog is only created when none exists or the last one is hidden; otherwise the
        // showing one is returned and the new message, cancelable flag and data are ignored.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogHelper.createProgressDialog(this, message, new DialogHelper.DialogButtonListener() {
                @Override
                public void onButtonClick(Dialog dialog, int index, Object data) {
                }
                @Override
                public void onCancel(Dialog dialog, Object data) {
                }
            }, cancelable, data);
        }
        return loadingDialog;
    }
}
