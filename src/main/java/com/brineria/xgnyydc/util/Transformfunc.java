/*
 * Stateless static helpers. They make random tags with SecureRandom, read the installed version
 * code, and build an MD5-signed query string for requests. They also draw a drawable into a bitmap
 * and centre a logo on a QR code bitmap. Only sign depends on outside state,
 * MyApplication.secretKey, which must be set before it is called.
 */
package com.brineria.xgnyydc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.brineria.xgnyydc.application.MyApplication;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/** Random strings, the app's version code and signed links. */
public class Transformfunc {
    private static final String DIGITS_AND_LETTERS = "0123456789abcdefghijklmnopqrstuvwxyz";
    /**
     * One SecureRandom shared by all calls to getNumSmallLetter.
     */
    private static final SecureRandom random = new SecureRandom();

    /** length random digits and lowercase letters. */
    public static String getNumSmallLetter(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the length characters is one of 36 symbols, each equally likely; a length of
            // 0 gives "".
            text.append(DIGITS_AND_LETTERS.charAt(random.nextInt(DIGITS_AND_LETTERS.length())));
        }
        return text.toString();
    }

    /** The installed version code, 0 when it cannot be read. */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The query part of a signed link: "?", the parameters and "signtype" sorted by name, then
     * "&sign=" and the MD5 of that text followed by MyApplication.secretKey.
     */
    public static String sign(Map<String, String> params, int signType) throws Exception {
        // The TreeMap orders keys by String order, so uppercase names sort before lowercase ones,
        // and "signtype" replaces any caller entry of that name. A null key or value makes the
        // call throw.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.put("signtype", String.valueOf(signType));
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (query.length() > 0) query.append('&');
            // Only values are URL-encoded, and the hash covers the encoded text. {a:"1", b:"x y"}
            // with signType 2 gives "a=1&b=x+y&signtype=2", and the sign is the MD5 of that text
            // followed by the secret key.
            query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((query + MyApplication.secretKey).getBytes(StandardCharsets.UTF_8));
        // %032x keeps the leading zeros that BigInteger would drop, so the sign is always 32 hex
        // characters.
        return "?" + query + "&sign=" + String.format("%032x", new BigInteger(1, digest));
    }

    /** The drawable (a vector too) drawn on a width x height bitmap; mutate draws a private copy. */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int width, int height, boolean mutate) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // mutate gives this drawable its own state, so setBounds below does not change other users
        // of the same resource.
        if (mutate) drawable = drawable.mutate();
        // The bitmap is exactly the requested size, and the drawable is stretched to fill it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A new bitmap: the QR code with the logo in its middle, the logo ratio times the QR's width. */
    public static Bitmap addQRCodeLogo(Bitmap qrCode, Bitmap logo, float ratio) {
        // The copy is mutable and ARGB_8888, so the caller's QR bitmap is left unchanged.
        Bitmap result = qrCode.copy(Bitmap.Config.ARGB_8888, true);
        // The logo becomes a centred square: a 300-pixel-wide QR with ratio 0.2 gets a 60-pixel
        // logo at left 120, and top is half the height minus 60, halved.
        int side = (int) (result.getWidth() * ratio);
        int left = (result.getWidth() - side) / 2;
        int top = (result.getHeight() - side) / 2;
        // A null source rectangle scales the whole logo into the square, whatever its own size or
        // shape.
        new Canvas(result).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        return result;
    }
}
