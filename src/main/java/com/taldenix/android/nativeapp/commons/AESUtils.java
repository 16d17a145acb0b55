package com.taldenix.android.nativeapp.commons;

import android.content.Context;
import android.provider.Settings;

import com.zenmebex.util.drm.AESEncrypter;

import java.security.MessageDigest;

/**
 * Encrypts the values kept in preferences (password, contacts) with the app's key, and gives the
 * device id and the MD5 digests sent to the server.
 */
public class AESUtils {

    /**
     * Values already stored were encrypted with this key, so changing it leaves them
     * undecryptable.
     */
    private static final String KEY = "com.taldenix.android.preferences";

    public static String encrypt(String clearText) throws Exception {
        return new AESEncrypter(KEY).encrypt(clearText);
    }

    public static String decrypt(String encrypted) throws Exception {
        return new AESEncrypter(KEY).decrypt(encrypted);
    }

    public static String getUniqueUdidDevice(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0 to 255, so each byte gives two digits: -1
                // gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on Java platforms, so this does not happen in
            // practice.
            throw new RuntimeException(e);
        }
    }
}
