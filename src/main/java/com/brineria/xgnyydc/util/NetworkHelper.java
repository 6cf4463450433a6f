/*
 * Two static helpers: decodeKey returns its argument unchanged, and getDeviceInfo reads
 * Settings.Secure.ANDROID_ID, turning a null into "".
 */
package com.brineria.xgnyydc.util;

import android.content.Context;
import android.provider.Settings;

public class NetworkHelper {
    /** No decoder: the key is handed back as it is given. */
    public static String decodeKey(String key) {
        return key;
    }

    /** The device's id, sent with the login so that the server can tell a changed device. */
    public static String getDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
