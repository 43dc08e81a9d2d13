/*
 * Stand-in for VK's SDK (a sign-in service), written for this project from its callers: the login
 * screen is an activity started for result, and its result (extras "access_token", "user_id",
 * "expires_in") becomes the current VKAccessToken.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vk.sdk.api.VKError;

public class VKSdk {

    public static final String ACTION_LOGIN = "com.vk.sdk.action.LOGIN";
    public static final int VK_SDK_REQUEST_CODE = 0xf228;

    public enum LoginState {
        Unknown, LoggedOut, LoggedIn
    }

    private static int sCurrentAppId;
    private static String sCurrentApiVersion;
    private static LoginState sCurrentLoginState = LoginState.Unknown;

    public static boolean wakeUpSession(Context context) {
        VKAccessToken.load(context);
        sCurrentLoginState = VKAccessToken.currentToken() != null ? LoginState.LoggedIn : LoginState.LoggedOut;
        return sCurrentLoginState == LoginState.LoggedIn;
    }

    /**
     * The real SDK opens its own login screen or the VK app. This stub only starts an ACTION_LOGIN
     * intent, and because the private sCurrentAppId is never assigned in this class, client_id
     * always goes out as 0.
     */
    public static void login(Fragment fragment, String... scope) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", sCurrentAppId);
        intent.putExtra("version", sCurrentApiVersion);
        intent.putExtra("scope", scope);
        fragment.startActivityForResult(intent, VK_SDK_REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            VKAccessToken token = new VKAccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("user_id"), data.getLongExtra("expires_in", 0));
            VKAccessToken.setCurrent(token);
            sCurrentLoginState = LoginState.LoggedIn;
            callback.onResult(token);
        } else {
            callback.onError(new VKError("login canceled"));
        }
        return true;
    }

    public static void logout() {
        VKAccessToken.setCurrent(null);
        sCurrentLoginState = LoginState.LoggedOut;
    }
}
