/*
 * Initialises GumpSDK when the activity is created, and only inside the init callback registers a
 * LoginStateListener and calls GumpSDK.start, so the SDK's flow begins after init has reported.
 * The listener prints the user's uid, account type and session key on login, and one line each for
 * cancel and logout.
 */
package com.lormebex.example;

import android.app.Activity;
import android.os.Bundle;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;

/**
 * The example game: it initialises the SDK with the vendor server stand-in's app, listens for its
 * user and starts the SDK, and prints what it gets back.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GumpSDK.init(this, "1001", "k3y-1001", new InitializeCallback() {
            @Override
            public void initComplete(int code) {
                // Only GumpSDK.CODE.OK is printed as OK; the listener and start below run whatever
                // code came back.
                System.out.println("game: init code " + code + (code == GumpSDK.CODE.OK ? " (OK)" : " (failed)"));
                GumpSDK.setUserStateListener(new LoginStateListener() {
                    @Override
                    public void onLoginSuccess(GumpUser user) {
                        System.out.println("game: logged in, uid " + user.getUid() + ", account type "
                                + user.getAccountType() + ", session key " + user.getSessionKey());
                    }

                    @Override
                    public void onLoginCanceled() {
                        System.out.println("game: login canceled");
                    }

                    @Override
                    public void onLogout() {
                        System.out.println("game: logged out");
                    }
                });
                GumpSDK.start(GameActivity.this);
            }
        });
    }
}
