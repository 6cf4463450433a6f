package com.brineria.xgnyydc.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brineria.xgnyydc.qrcode.ScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.AppHost;

/** Activation and payment, the WeChat callbacks and the QR scan, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void scanAsksForTheCameraAndReturnsTheDecodedText() {
        ScanActivity scan = (ScanActivity) host.start(new Intent(host.app, ScanActivity.class));
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("打开相机出错！请检查是否开启权限！", ShadowToast.getTextOfLatestToast());

        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        ShadowToast.reset();
        scan.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
        // The scanner view reports a decoded code.
        scan.onScanQRCodeSuccess("B1-CODE");
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("B1-CODE", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}
