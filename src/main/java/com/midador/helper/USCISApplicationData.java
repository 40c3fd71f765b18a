package com.midador.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Supplies a per-install device identifier kept in default SharedPreferences.
 */
public class USCISApplicationData {


    /**
     * Gets the device identifier from SharedPreferences, and creates and
     * stores a new one if necessary.
     */
    public static String getDeviceIdentifier(Context context) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The empty default makes a missing key take the generation path.
        String deviceIdentifier = pref.getString(USCISPreferencesKey.DEVICE_IDENTIFIER, "");

        if (StringUtils.isEmpty(deviceIdentifier)) {

            // Attempt to create a device identifier from ANDROID_ID, and just
            // generate one randomly if that fails.
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Android ID can be null on some devices. In this case, we'll just generate
            // a random UUID and thereafter we'll persist that to SharedPreferences.
            if (StringUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString();
            }

            // Hash the ANDROID_ID so we don't store it on the device and cannot
            // be mapped back to it.
            deviceIdentifier = hashString(androidId);

            // apply() writes asynchronously. Later calls read the stored value, so the identifier
            // stays the same across calls once saved.
            pref.edit().putString(USCISPreferencesKey.DEVICE_IDENTIFIER, deviceIdentifier).apply();
        }

        return deviceIdentifier;
    }

    /**
     * Hashes the supplied value by running it through a SHA-1 algorithm.
     * Should only be used to hash ANDROID_ID. The hashed value should not be able
     * to be mapped back to the stored, unhashed value.
     */
    private static String hashString(String value) {
        String hashedValue;

        try {
            if (!StringUtils.isEmpty(value)) {

                MessageDigest digester = MessageDigest.getInstance("SHA-1");

                digester.reset();
                // A fixed UTF-8 encoding keeps the hash the same on every device locale.
                digester.update(value.getBytes("UTF-8"));
                byte[] digestBytes = digester.digest();

                hashedValue = bytesToHex(digestBytes);
            } else {
                hashedValue = null;
            }
        } catch (Throwable ex) {
            Log.e("USCISApp", "Failed to obfuscate device ID", ex);
            // On any failure the unhashed input is returned, and the caller stores that instead.
            hashedValue = value;
        }

        return hashedValue;
    }

    private static String bytesToHex(byte[] bytes) {
        String hexValue = null;
        if (bytes != null && bytes.length > 0) {
            BigInteger bigInt = new BigInteger(1, bytes);
            // The width is two hex digits per byte, so leading zeros are kept: a 20-byte SHA-1
            // digest gives "%040x", 40 characters. Signum 1 treats the bytes as unsigned.
            hexValue = String.format("%0" + (bytes.length << 1) + "x", bigInt);
        }

        return hexValue;
    }
}
