/*
 * Stand-in for the BluePay SDK (a billing service): the client set-up. init always reports "200".
 */
package com.bluepay.pay;

import android.content.Context;

import com.bluepay.interfaceClass.BlueInitCallback;

import java.util.ArrayList;

public class Client {

    private static boolean initialized;

    public static void setRefInfo(String language, String key, int productId, String promotionId,
                                  ArrayList list) {
    }

    public static void init(Context context, BlueInitCallback callback) {
        initialized = true;
        callback.initComplete("200", "init success");
    }

    public static void exit() {
        initialized = false;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
