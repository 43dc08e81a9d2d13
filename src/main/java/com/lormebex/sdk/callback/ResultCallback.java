package com.lormebex.sdk.callback;

/**
 * Implemented by the game to receive the server's answer, such as the content switch.
 */
public interface ResultCallback {
    void onResult(boolean result);
}
