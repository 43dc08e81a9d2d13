/*
 * Device and environment queries for the SDK, each read through the given Context: device id, SIM
 * operator, Play Store presence, network state, email syntax and Google accounts. getDeviceId
 * builds on getAndroidId and falls back to a UUID kept in the gump_device preferences.
 */
package com.lormebex.sdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Utils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Android id, or where the device has none, a random id kept in the app's preferences, so
     * the value is stable and never empty.
     */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        if (TextUtils.isEmpty(id)) {
            // The fallback is stored under device_id, so after the first call the same UUID comes
            // back on each later call.
            SharedPreferences sp = context.getSharedPreferences("gump_device", Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is stored before it is returned.
                sp.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    /**
     * The SIM operator (MCC and MNC), empty when there is none.
     */
    public static String getOperatorParam(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager and a null operator both give an empty string.
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }

    /**
     * Whether the Play Store is installed.
     */
    public static boolean hasGP(Context context) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which is the
            // false case.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkEmail(String email) {
        // The whole string must match Android's EMAIL_ADDRESS pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The device's Google accounts.
     */
    public static List<Account> getAccounts(Context context) {
        // The array is wrapped as a fixed-size list, empty when the device has no such account.
        return Arrays.asList(AccountManager.get(context).getAccountsByType("com.google"));
    }
}
