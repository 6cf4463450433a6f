/*
 * Thin pass-through to the cn.bingoogolapple QRCodeEncoder; it encodes on the calling thread and
 * returns the bitmap directly.
 */
package qrcode;

import android.graphics.Bitmap;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/** Draws a square QR code of the given size and colour, with the logo in its middle (ZXing). */
public class QrEncoder {
    public static Bitmap encode(String content, int size, int color, Bitmap logo) {
        return QRCodeEncoder.syncEncodeQRCode(content, size, color, logo);
    }
}
