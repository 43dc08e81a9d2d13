package com.lormebex.sdk.callback;

/**
 * Implemented by the game to learn how GumpSDK.init ended, with a GumpSDK.CODE value.
 */
public interface InitializeCallback {
    void initComplete(int code);
}
