/*
 * Receives callbacks from the WeChat SDK: onCreate and onNewIntent hand the incoming intent to an
 * IWXAPI, which calls back onReq or onResp on this activity. A successful auth response must carry
 * the state stored in MyApplication.appConfig; a state containing "UserLogin" records login
 * success and restarts the app at LoginActivity, while one containing "ReLogin" sends the code to
 * the server through AsyncHttpPost, whose reply arrives on handler. The static wxApi and callback
 * are held by the class, so they outlive any one instance.
 */
package com.brineria.xgnyydc.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;

import org.json.JSONArray;

import toast.ToastUtil;
import config.AppConfig;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Receives the full server array from handler, but only when at least one of its entries has
     * positive values at indexes 0 and 1.
     */
    public interface ResultCallback {
        void onArrayReceived(JSONArray jsonArray);
    }
    /**
     * Replaced on every onCreate; onNewIntent reuses whichever instance was created last.
     */
    public static IWXAPI wxApi;
    /**
     * A single static slot: setCallback overwrites any earlier listener, and it stays set after
     * this activity finishes.
     */
    public static ResultCallback callback;
    public static void setCallback(ResultCallback cb) {
        callback = cb;
    }
    public static ResultCallback getCallback() {return callback;}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both arguments turns off the transition animation for this screen.
        overridePendingTransition(0, 0);
        // The third argument asks the SDK to check the signature of the calling app.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.APP_ID, true);
        wxApi.handleIntent(getIntent(), this);
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(0, 0);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
        // Incoming requests are not acted on; the screen just closes.
        finish();
    }
    @Override
    public void onResp(BaseResp baseResp) {
        // Any non-zero errCode closes the screen without a message, whatever the response type.
        if (baseResp.errCode != 0) {
            finish();
            return;
        }
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                String state = resp.state;
                String code = resp.code;
                // The state must equal the stored one exactly; the contains checks below only ever
                // see a matched value.
                if (!state.equals(MyApplication.appConfig.state)) {
                    ToastUtil.show("微信验证失败。");
                    finish();
                    return;
                }
                if (state.contains("UserLogin")) {
                    ToastUtil.show("微信授权已成功，正在为您跳转...");
                    AppPrefs.saveLoginResult(getApplicationContext(), "SUCCESS");
                    AppPrefs.saveToken(getApplicationContext(), "");
                    // The runnable checks validity first because the activity may be destroyed
                    // during the 1500 ms wait.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtil.isActivityValid(WXEntryActivity.this)) return;
                            finish();
                            MyApplication.getInstance().finishAllActivities();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }, 1500);
                } else if (state.contains("ReLogin")) {
                    // The activity stays open until handler gets the server reply.
                    AsyncHttpPost.getInstance(handler).wxfindpay(code);
                }
                break;

            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                ToastUtil.show("分享成功");
                finish();
                break;
            // Other response types, and an auth state matching neither branch, leave the activity
            // open.
            default:
                break;
        }
    }
    @SuppressLint("HandlerLeak")
    public Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;
            // Example: [[0,0],[3,30]] gives order 3 and period 30 on the second entry, so the
            // whole array goes to the callback. [[0,5]] matches nothing and falls through to the
            // guest path.
            if (msg.what == 122) {
                JSONArray obj = (JSONArray)msg.obj;
                if (obj != null) {
                    // Hand the whole list to the callback as soon as one entry has both values set
                    for(int i=0; i<obj.length(); i++) {
                        JSONArray subArray = obj.optJSONArray(i);
                        // optInt defaults to 0, so a missing or non-numeric value counts as unset.
                        int order = subArray.optInt(0, 0);
                        int period = subArray.optInt(1, 0);
                        if (order > 0 && period > 0) {
                            if (WXEntryActivity.getCallback() != null) WXEntryActivity.getCallback().onArrayReceived(obj);
                                finish();
                            return;
                        }
                    }
                }
                // Reached when obj is null or no entry qualifies: the token is cleared and the app
                // restarts at LoginActivity.
                ToastUtil.show("登录成功。您还没有付费，将以访客（Guest）身份使用App。");
                AppPrefs.saveToken(getApplicationContext(), "");
                finish();
                MyApplication.getInstance().finishAllActivities();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            } else {
                // Any other message code shows a failure toast and closes.
                ToastUtil.show("微信获取信息失败。");
                finish();
            }
        }
    };
}
