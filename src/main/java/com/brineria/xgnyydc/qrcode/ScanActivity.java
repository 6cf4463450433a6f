/*
 * Scans a QR code with the camera and returns the decoded text to the calling activity as the
 * "result" extra with RESULT_OK, then closes. Camera permission is checked in onCreate, and
 * recognition through startSpot begins only once it is granted, either at once or from the
 * permission callback. After a denial, a rationale dialog can ask again. The camera preview
 * follows onStart and onStop, and the scan view reports back through the QRCodeView.Delegate set
 * in onCreate.
 */
package com.brineria.xgnyydc.qrcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.R;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate, ActivityCompat.OnRequestPermissionsResultCallback {
    private ZXingView zXingView;

    /**
     * Request code that onRequestPermissionsResult compares against; results carrying any other
     * code are ignored.
     */
    private int CODE_FOR_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        zXingView = (ZXingView) findViewById(R.id.zx_view);
        // The delegate must be set before scanning starts so that results and camera errors reach
        // this activity.
        zXingView.setDelegate(this);
        // When permission is missing, checkCameraPermission has already sent the request, and
        // startSpot is left to onRequestPermissionsResult.
        if (checkCameraPermission())
            zXingView.startSpot();
    }
    /**
     * 检查摄像头权限，未允许时发起申请
     *
     * @return true为已允许， false为未允许
     */
    private boolean checkCameraPermission() {

        int CameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (CameraPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // The request is asynchronous, so false only means "not yet granted"; the answer
            // arrives later in onRequestPermissionsResult with CODE_FOR_CAMERA.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_FOR_CAMERA);
            return false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**
         * requestCode为当前权限申请的code，grantResults为权限结果,
         * 允许为PackageManager.PERMISSION_GRANTED，拒绝为 PackageManager.PERMISSION_DENIED
         */
        if (requestCode == CODE_FOR_CAMERA) {
            // Only index 0 is read because the request asks for exactly one permission. An
            // interrupted request answers with empty arrays, which counts as not granted.
            boolean isPermiss = permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA);//是否包含相机权限
            boolean isRefuse = grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;//是否拒绝权限
            if (!isPermiss || isRefuse) {//未包含权限或者拒绝了权限
                // If the user has chosen not to be asked again, this returns false and no dialog
                // appears, so the activity stays open without scanning.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) { //还可以弹窗申请
                    new AlertDialog.Builder(this).setMessage("应用需要获得拍照权限，否则无法正常使用！").setPositiveButton("授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calling checkCameraPermission again sends a new request and returns
                            // false, so scanning resumes through this same callback once the user
                            // grants access.
                            if (checkCameraPermission())
                                zXingView.startSpot();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            } else {
                zXingView.startSpot();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview opens whenever the activity becomes visible and is closed in onStop, so the
        // camera is released while the activity is in the background.
        zXingView.startCamera();
    }

    @Override
    protected void onStop() {
        zXingView.stopCamera();
        super.onStop();
    }



    @Override
    public void onScanQRCodeSuccess(String result) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        vibrate(); //确认收到
        // The camera is stopped before finishing so that no further codes are decoded and
        // delivered.
        zXingView.stopCamera();
        // An empty decode shows an error and skips setResult, so the caller gets the default
        // RESULT_CANCELED with no data.
        if (result.equals("")) {
            Toast.makeText(this, "验证码识别失败!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            //把返回数据存入Bundle
            bundle.putString("result", result);
            intent.putExtras(bundle);
            //设置返回数据
            this.setResult(RESULT_OK, intent);
        }

        // Runs for both outcomes, so each successful scan closes the page.
        finish(); //关闭页面

    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this, "打开相机出错！请检查是否开启权限！", Toast.LENGTH_SHORT).show();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 300 milliseconds.
        vibrator.vibrate(300);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }
}
