package com.brineria.xgnyydc.util;

import android.content.Context;
import android.content.pm.PackageManager;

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
    private static final SecureRandom random = new SecureRandom();

    /** length random digits and lowercase letters. */
    public static String getNumSmallLetter(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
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
    public static String Signal(Map<String, String> params, int signType) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.put("signtype", String.valueOf(signType));
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((query + MyApplication.secretKey).getBytes(StandardCharsets.UTF_8));
        return "?" + query + "&sign=" + String.format("%032x", new BigInteger(1, digest));
    }
}
