package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.GumpUser;

/**
 * Implemented by the game to follow the user's login state.
 */
public interface LoginStateListener {
    void onLoginSuccess(GumpUser user);

    void onLoginCanceled();

    void onLogout();
}
