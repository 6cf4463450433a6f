/*
 * Turns a bitmap into PNG bytes and can free the bitmap's pixels afterwards.
 */
package com.brineria.xgnyydc.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Helpers for the WeChat requests. */
public class Util {

    /** The bitmap as PNG bytes (a WeChat thumbnail); recycles it when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; compressing comes before
        // recycle because a recycled bitmap can't be compressed.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
