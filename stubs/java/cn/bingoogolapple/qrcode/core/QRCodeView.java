// Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.QRCodeView (not served): no camera preview here, so it decodes nothing by itself.
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    protected Delegate mDelegate;
    protected boolean mPreviewing;
    protected boolean mSpotAble;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opening the camera fails without the CAMERA permission, which the delegate hears of. */
    public void startCamera() {
        if (mPreviewing) return;
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
            return;
        }
        mPreviewing = true;
    }

    /** Opens the camera when needed and starts decoding its frames. */
    public void startSpot() {
        startCamera();
        // Only flags are set here: no frame is ever decoded, so onScanQRCodeSuccess is never
        // called, unlike BGAQRCode, which passes each decoded result to the delegate.
        mSpotAble = mPreviewing;
    }

    public void stopCamera() {
        mSpotAble = false;
        mPreviewing = false;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
