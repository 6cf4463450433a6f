/*
 * Shows a dialog with a WeChat login QR code and reports the authorization outcome through
 * OnCodedlgListener. The constructor builds the view and immediately starts the WeChat
 * different-device OAuth request with the caller's nonce, timestamp and signature. Show then sizes
 * the dialog to the screen and displays it. WXCodeListener puts a WeChat logo on the returned QR
 * image and displays it. When authorization finishes, it stores the error code and auth code,
 * dismisses the dialog and passes both to the listener. Dismissal stops and detaches the OAuth
 * session.
 */
package com.brineria.xgnyydc.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.util.Transformfunc;

import config.AppConfig;

public class CodeDialog {
    private IDiffDevOAuth m_oauth; //微信认证
    private OAuthErrCode m_errcode; //错误码
    private String m_WXCode; //微信返回的code
    private Dialog m_Dialog; //对话框


    private View m_View;
    private ProgressBar m_pbCode;
    private TextView m_tvTitle;
    private ImageView m_ivQRCode;
    /**
     * Used for system services, loading the logo drawable and showing toasts.
     */
    Context m_context;

    private OnCodedlgListener m_listener;
    /*
     * 定义接口
     * */
    public interface OnCodedlgListener {
        void onResult(OAuthErrCode errcode, String wxcode);
    }

    public CodeDialog(Context context, String noncestr, String timestamp, String signature, OnCodedlgListener listener) {
        m_context = context;
        m_listener = listener;

        // enableSlowWholeDocumentDraw exists only from API 21, so older versions skip the call.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }

        m_Dialog = new Dialog(context, R.style.DialogTools);
        // The views are looked up on this detached view, and Show later installs it as the window
        // content.
        m_View = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);
        m_pbCode = m_View.findViewById(R.id.pbCode);
        m_tvTitle = m_View.findViewById(R.id.tvTitle);
        m_ivQRCode = m_View.findViewById(R.id.ivQRCode);

        m_WXCode = "";
        m_oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        // The WeChat app id is the app's own (the stored book JSON carries no wx_appid).
        String WxAppId = AppConfig.APP_ID;
        // Authorization starts before Show is called, so QR callbacks may fill in the views before
        // the dialog is visible.
        m_oauth.auth(WxAppId, "snsapi_userinfo", noncestr, timestamp, signature, new WXCodeListener());


        Button btClose = (Button) m_View.findViewById(R.id.btClose);

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_Dialog != null && m_Dialog.isShowing()) {
                    m_Dialog.dismiss();
                }
            }
        });

        // The spinner and this title stay until onAuthGotQrcode replaces them with the QR image.
        m_pbCode.setVisibility(View.VISIBLE);
        m_tvTitle.setText("正在生成二维码...");

        // Both the close button and onAuthFinish dismiss the dialog, and with cancelling disabled
        // this listener is where the OAuth session ends: listeners removed, authorization stopped,
        // SDK object detached.
        m_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                m_oauth.removeAllListeners();
                m_oauth.stopAuth();
                m_oauth.detach();
            }
        });
    }

    public void Show() {

        if (m_Dialog != null) {
            if (m_Dialog.getWindow() != null) {
                WindowManager windowManager = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
                // For example, a 1080-pixel-wide screen gives a dialog 972 pixels wide; the 720
                // fallback gives 648.
                int screenWidth = 720; //取不到屏幕宽度时的默认值
                DisplayMetrics dm = new DisplayMetrics();
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                    screenWidth = dm.widthPixels;
                }
                m_Dialog.getWindow().setContentView(m_View);
                m_Dialog.getWindow().setLayout((int) (screenWidth * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
                // Back and outside touches cannot close the dialog, so it closes only through
                // btClose or a finished authorization.
                m_Dialog.setCancelable(false);
                m_Dialog.getWindow().setDimAmount(0.7f);
                m_Dialog.show();
            }

        }
    }
    private class WXCodeListener implements OAuthListener { //微信扫描二维码后返回code和状态码，在此处截取
        @Override
        public void onAuthGotQrcode(String qrcodeImgPath, byte[] bytes) {
            // With no image bytes, the spinner and "generating" title remain on screen.
            if (bytes == null)
                return;
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The logo is drawn as a 400x400 bitmap and passed to addQRCodeLogo with 0.2f.
            Bitmap icWx = Transformfunc.getBitmapFromVectorDrawable(m_context, R.drawable.ic_wechatg, 400, 400, true);
            Bitmap qrCode = Transformfunc.addQRCodeLogo(bmp, icWx, 0.2f);
            // The source bitmaps are recycled right after composing. Only qrCode is displayed.
            bmp.recycle();
            icWx.recycle();
            m_ivQRCode.setImageBitmap(qrCode);
            m_pbCode.setVisibility(View.GONE);
            m_tvTitle.setText("扫码完成前请勿退出此页面");
        }

        @Override
        public void onQrcodeScanned() {
            Toast.makeText(m_context, "请同意微信授权。", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
            // The result is kept in the fields so it can be forwarded after the dialog is
            // dismissed.
            m_errcode = oAuthErrCode; //微信认证的状态码
            m_WXCode = authCode;
            if (m_Dialog != null && m_Dialog.isShowing()) {
                m_Dialog.dismiss();
            }
            // The result is forwarded even when the dialog was already dismissed, for example by
            // the close button, as long as this callback still arrives.
            if (m_listener != null) {
                m_listener.onResult(m_errcode, m_WXCode);
            }
        }
    }
}
