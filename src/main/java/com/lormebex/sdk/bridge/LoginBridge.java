/*
 * Contract that each platform login bridge implements. A bridge is initialised with an Activity
 * and keeps its current Activity through refreshContext. It starts a login from a Fragment, can
 * suppress a pending auto-login, and handles forwarded activity results.
 */
package com.lormebex.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public interface LoginBridge {

    public void init(Activity act);

    public void login(Fragment fragment, boolean autoLogin);

    public void interruptAutoLogin(boolean interrupt);

    public void refreshContext(Activity act);

    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data);
}
