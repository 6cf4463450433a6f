/*
 * Runs the sign-in screen, which shows the agreement links and lets the user log in, or log in
 * again, through WeChat (app authorisation or a scanned QR code) or Alipay. Replies from
 * AsyncHttpPost come to responseHandler, keyed by msg.what; a negative code reports the failure of
 * the matching request. The Alipay SDK call runs on a worker thread and posts its result to
 * alipayHandler. The loginMode flag, read in onCreate, decides the outcome: in login mode the
 * token or user id is stored and the app restarts at LoginActivity; otherwise the server's payment
 * records decide between SelectUserDialog and guest use. onCreate reads loginButton after
 * super.onCreate, so the views that initView assigns must be bound by then.
 */
package com.brineria.xgnyydc.user;

import databinding.ReloginBinding;

import ui.ActivityNavigator;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.LoginActivity;
import com.brineria.xgnyydc.application.MyApplication;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.wxapi.WXEntryActivity;

import java.util.Map;

import org.json.JSONArray;

import payment.AuthResult;

import config.AppConfig;
import res.ColorResources;
import res.ResId;
import res.StringRes;

import toast.ToastUtil;

public class ReloginActivity extends BaseActivity {
    public ReloginBinding binding;
    /**
     * True when the launching intent's "logintype" extra is "1". It picks the button label, the
     * auth state prefix and what happens once authorisation succeeds.
     */
    public boolean loginMode;
    public TextView loginButton;
    public LinearLayout closeContainer; // close button
    public RadioGroup loginTypeGroup;
    public TextView qrcodeButton;
    public TextView welcomeText;
    public TextView agreementText;
    public Button agreeButton;
    public Button refuseButton;
    public TextView titleText;
    /**
     * Static, so it keeps the last instance created in onCreate, and the static isWxLoginSupported
     * check receives it as an argument.
     */
    public static IWXAPI wxApi;

    /**
     * Runs on the main looper, so each branch may touch views and show dialogs. It is also passed
     * back into AsyncHttpPost for follow-up requests, so later replies come back here too.
     */
    public Handler responseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;
            if (msg.what == 121) {
                JSONArray array = (JSONArray) msg.obj;
                if (array != null) {
                    // Reads the first cell of the first row as the intro text shown in titleText.
                    JSONArray items = array.optJSONArray(0);
                    String appInfo = items.optString(0); //简要介绍
                    titleText.setText(appInfo);
                } else {
                    ToastUtil.show("解析简要说明失败！");
                }
            } else if (msg.what == 123) {
                // The three strings are read by position (nonce, timestamp, signature) and handed
                // to CodeDialog, which displays the WeChat QR code and reports the scan result.
                JSONArray array = (JSONArray) msg.obj;
                if (array != null) {
                    String nonceStr = array.optString(0);
                    String timestamp = array.optString(1);
                    String signature = array.optString(2);
                    new CodeDialog(ReloginActivity.this, nonceStr, timestamp, signature,
                            new CodeDialog.OnCodedlgListener() {
                                @Override
                                public void onResult(OAuthErrCode error, String code) {
                                    if (error == OAuthErrCode.WechatAuth_Err_OK) {
                                        // Only an OK scan result sends its code to wxfindpay. That
                                        // reply comes back to this handler under code 122 or -122.
                                        AsyncHttpPost.getInstance(responseHandler).wxfindpay(code);
                                    } else {
                                        ToastUtil.show("未正常扫码授权。");
                                    }
                                }
                            }).Show();
                } else {
                    ToastUtil.show("解析微信二维码信息失败！");
                }
            } else if (msg.what == 124) {
                JSONArray array = (JSONArray) msg.obj;
                String orderInfo = array.optString(0, "");
                // AuthTask.authV2 blocks while the Alipay flow runs, so it is called off the main
                // thread. Its result map is posted to alipayHandler as message 2, where the main
                // thread can handle it.
                final Runnable payRun = new Runnable() {
                    @Override
                    public void run() {
                        // 构造AuthTask 对象
                        Map<String, String> result = new AuthTask(ReloginActivity.this).authV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = result;
                        alipayHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRun);
                payThread.start();
            } else if (msg.what == 122) {
                JSONArray array = (JSONArray) msg.obj;
                // In login mode the reply is treated as an account row; otherwise it is read as
                // the user's payment records.
                if (loginMode) { // 直接登录
                    if (array != null && array.length() > 0) {
                        // The token is the ninth column (index 8) of the first row; an empty
                        // string is stored if that column is missing.
                        String token = array.optJSONArray(0).optString(8, "");
                        ToastUtil.showLong("微信授权已成功，正在为您跳转...");
                        AppPrefs.saveToken(getApplicationContext(), token);
                        // Clearing the pending-auth marker after saving the token records that
                        // this authorisation has been finished.
                        AppPrefs.setPendingAuth(getApplicationContext(), "");
                        // The 1500 ms delay leaves the success toast on screen before every
                        // activity is finished and LoginActivity starts again. The validity check
                        // skips the restart if this screen was destroyed during the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ActivityUtil.isActivityValid(ReloginActivity.this)) return;
                                // 关闭全部Activity并重新转到登录界面
                                MyApplication.getInstance().finishAllActivities();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }, 1500);
                    } else {
                        ToastUtil.showLong("微信授权失败，请重试。");
                    }
                } else {
                    boolean paid = false;
                    if (array != null) {
                        // Scans the rows until it finds one whose first two columns are both
                        // positive. For example, rows [[0,1],[2,1]] open SelectUserDialog at the
                        // second row, while [[3,0]] leaves paid false.
                        for (int a = 0; a < array.length(); a++) {
                            JSONArray item = array.optJSONArray(a);
                            int qty = item.optInt(0, 0);
                            int valid = item.optInt(1, 0);
                            if (qty > 0 && valid > 0) {
                                paid = true;
                                // The dialog gets the whole array, not only the matching row;
                                // break stops a second dialog from opening when several rows
                                // qualify.
                                new SelectUserDialog(ReloginActivity.this, array).Show();
                                break;
                            }
                        }
                    }
                    // A null array, an empty one, or one with no row meeting the test all end
                    // here: the user goes on as a guest and the app restarts at LoginActivity.
                    if (!paid) {
                        ToastUtil.showLong("登录成功。您还没有付费，将以访客（Guest）身份使用App。");
                        AppPrefs.setPendingAuth(getApplicationContext(), "");
                        MyApplication.getInstance().finishAllActivities();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            } else if (msg.what == 125) {
                // Same payment check and guest fallback as the non-login branch of 122, applied to
                // the reply to alifindpay.
                JSONArray array = (JSONArray) msg.obj;
                boolean paid = false;
                if (array != null) {
                    for (int a = 0; a < array.length(); a++) {
                        JSONArray item = array.optJSONArray(a);
                        int qty = item.optInt(0, 0);
                        int valid = item.optInt(1, 0);
                        if (qty > 0 && valid > 0) {
                            paid = true;
                            new SelectUserDialog(ReloginActivity.this, array).Show();
                            break;
                        }
                    }
                }
                if (!paid) {
                    ToastUtil.showLong("登录成功。您还没有付费，将以访客（Guest）身份使用App。");
                    AppPrefs.setPendingAuth(getApplicationContext(), "");
                    MyApplication.getInstance().finishAllActivities();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
            } else if (msg.what == -121) {
                ToastUtil.show("获取简要说明失败！");
            } else if (msg.what == -123) {
                ToastUtil.show("获取微信二维码信息失败！");
            } else if (msg.what == -124) {
                ToastUtil.show("获取支付宝授权信息失败！");
            } else if (msg.what == -122) {
                ToastUtil.show("微信获取付费信息失败。");
            } else if (msg.what == -125) {
                ToastUtil.show("支付宝获取付费信息失败。");
            } else {
                ToastUtil.show("服务器通信失败！");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing below runs unless isReady() allows it, so neither the intro request nor the
        // WXAPI registration happens in that case.
        if (!isReady()) return;
        Intent intent = getIntent();
        loginMode = "1".equals(intent.getStringExtra("logintype"));
        if (loginMode) {
            loginButton.setText("登录");
        } else {
            loginButton.setText("重新登录");
        }
        // The intro reply arrives as code 121 or -121 and fills titleText.
        AsyncHttpPost.getInstance(responseHandler).appinfo();
        // The WXAPI instance is created and registered with AppConfig.APP_ID before any button can
        // call sendReq or isWxLoginSupported with it.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.APP_ID, true);
        wxApi.registerApp(AppConfig.APP_ID);
    }

    @Override
    public void initView() {
        super.initView();
        // Each view is stored in a field once, so the later init methods and the handlers use
        // these references instead of going through binding.
        binding = ReloginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        loginButton = binding.content.loginButton;
        closeContainer = binding.content.closeContainer;
        loginTypeGroup = binding.loginTypeGroup;
        qrcodeButton = binding.qrcodeButton;
        welcomeText = binding.welcomeText;
        agreementText = binding.agreementText;
        agreeButton = binding.agreeButton;
        refuseButton = binding.refuseButton;
        titleText = binding.titleText;
    }

    @Override
    public void initData() {
        super.initData();
        String welcomeString = "欢迎使用" + getString(StringRes.app_name) + "。";
        welcomeText.setText(welcomeString);

        agreementText.getPaint().setAntiAlias(true);
        // Span offsets index into this fixed string: 8 to 12 covers "用户协议" and 13 to 17 covers
        // "隐私政策", the last four of its 17 characters. Changing the wording means recomputing all
        // four spans.
        String agreementString = "您可以阅读完整版用户协议和隐私政策";
        SpannableString spannableString = new SpannableString(agreementString);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 8, 8 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 13, 13 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each AgreementSpan sits over the same range as the bold span, so the bold text is also
        // the clickable link.
        spannableString.setSpan(new AgreementSpan(1), 8, 8 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AgreementSpan(2), 13, 13 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans.
        // The transparent highlight hides the tint drawn on a pressed link.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A random 8-character suffix is added to the prefix for each attempt, so each
                // request carries its own state value.
                if (loginMode) {
                    payOrder.state = "UserLogin" + ActivityUtil.randomString(8);
                } else {
                    payOrder.state = "ReLogin" + ActivityUtil.randomString(8);
                }

                // Both branches copy loginType into pendingType before starting; which radio
                // button is checked decides whether WeChat or Alipay is used.
                if (loginTypeGroup.getCheckedRadioButtonId() == ResId.WECHAT_RADIO_ID) {
                    payOrder.pendingType = payOrder.loginType;
                    loadingDialog = showProgressDialog("正在打开微信...", true, null);
                    // When the WeChat client is missing or too old, isWxLoginSupported has already
                    // shown a toast, so no callback is set and no request is sent.
                    if (isWxLoginSupported(wxApi)) {
                        WXEntryActivity.setCallback(new WXEntryActivity.ResultCallback() {
                            @Override
                            public void onArrayReceived(JSONArray array) {
                                // The callback clears itself before opening the dialog, so a later
                                // WXEntryActivity result will not open a second one from this
                                // screen.
                                WXEntryActivity.setCallback(null);
                                new SelectUserDialog(ReloginActivity.this, array).Show();
                            }
                        });
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = payOrder.state;
                        wxApi.sendReq(req);
                    }
                    // The progress dialog is dismissed as soon as sendReq returns, because the
                    // WeChat reply comes in later through WXEntryActivity.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else if (loginTypeGroup.getCheckedRadioButtonId() == ResId.ALIPAY_RADIO_ID) {
                    payOrder.pendingType = payOrder.loginType;
                    // The Alipay order string comes back as code 124, which starts the AuthTask
                    // thread.
                    AsyncHttpPost.getInstance(responseHandler).findaliauth();
                } else {
                    ToastUtil.show("请选择登录方式。");
                }
            }
        });

        refuseButton.setText("拒绝并退出");
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing the agreement leaves the whole app through MyApplication instead of
                // just closing this screen.
                MyApplication.getInstance().exitApp();
            }
        });

        // Hidden at first; the group's change listener below makes it visible only while the
        // WeChat option is checked, and the click handler checks the option again.
        qrcodeButton.setVisibility(View.INVISIBLE);
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginTypeGroup.getCheckedRadioButtonId() == ResId.WECHAT_RADIO_ID) {
                    // The QR parameters come back as code 123 or -123, and code 123 opens
                    // CodeDialog.
                    AsyncHttpPost.getInstance(responseHandler).qrcode();
                }
            }
        });

        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == ResId.WECHAT_RADIO_ID) {
                    qrcodeButton.setVisibility(View.VISIBLE);
                } else {
                    qrcodeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Closing only finishes this activity; it does not restart the app as the success paths
        // do.
        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initNavigation() {
        super.initNavigation();
        ActivityNavigator.setStatusBar(this, binding.content.qrcodeView);
    }

    /**
     * linkType 1 opens the user agreement screen and 2 opens the privacy screen; any other value
     * does nothing when clicked.
     */
    public class AgreementSpan extends ClickableSpan {
        public final int linkType;

        public AgreementSpan(int linkType) {
            this.linkType = linkType;
        }

        @Override
        public void onClick(View widget) {
            if (linkType == 1) {
                Intent intent = new Intent(ReloginActivity.this, UserXieyiActivity.class);
                startActivity(intent);
            } else if (linkType == 2) {
                Intent intent = new Intent(ReloginActivity.this, UserYinsiActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Overrides the default link colour from the theme with LINK_COLOR and keeps the
            // underline.
            ds.setColor(getResources().getColor(ColorResources.LINK_COLOR)); // Link color
            ds.setUnderlineText(true);
        }
    }

    /**
     * Receives only what payRun posts (what == 2, with the AuthTask result map in obj) and ignores
     * any other message code.
     */
    public final Handler alipayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    AuthResult payResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(payResult.getResultCode(), "200")) {
                        // The result is a query string of key=value pairs; putting a base URL in
                        // front lets Uri.getQueryParameter pull out user_id and auth_code.
                        Uri uri = Uri.parse("https://app.example?" + payResult.getResult());
                        String userId = uri.getQueryParameter("user_id");
                        String authCode = uri.getQueryParameter("auth_code");
                        ToastUtil.show("支付宝授权已成功，正在为您跳转...");
                        // In login mode only the Alipay user id is stored, followed by the same
                        // delayed restart as the WeChat path. Otherwise user id and auth code go
                        // to alifindpay, whose reply arrives in responseHandler as code 125 or
                        // -125.
                        if (loginMode) {
                            AppPrefs.saveUserId(getApplicationContext(), userId);
                            AppPrefs.setPendingAuth(getApplicationContext(), "");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!ActivityUtil.isActivityValid(ReloginActivity.this)) return;
                                    // 关闭全部Activity并重新转到登录界面
                                    MyApplication.getInstance().finishAllActivities();
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            }, 1500);
                        } else {
                            AsyncHttpPost.getInstance(responseHandler).alifindpay(userId, authCode);
                        }
                    } else {
                        // 授权失败
                        ToastUtil.show("支付宝未能正常授权！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 判断微信客户端是否支持登录
     */
    public static boolean isWxLoginSupported(IWXAPI wxapi) {
        // Checks that the client is installed before reading its supported API level, with a
        // separate toast for each failure.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtil.show("微信客户端未安装，请确认");
            return false;
        }
        // The supported API level is compared with a fixed minimum; a lower value is treated like
        // a missing client and blocks the login.
        int wxSdkVersion = wxapi.getWXAppSupportAPI();
        //判断微信支持的API版本是否足够
        if (wxSdkVersion < 0x22000001) {
            ToastUtil.show("您的微信版本过低，不支持微信扫码登录，请安装或升级微信版本。");
            return false;
        }
        return true;
    }
}
