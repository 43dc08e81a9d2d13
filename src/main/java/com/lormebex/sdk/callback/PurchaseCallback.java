package com.lormebex.sdk.callback;

import android.os.Bundle;

/**
 * Implemented by the game to learn how a payment ended.
 */
public interface PurchaseCallback {
    void onPurchaseCompleted(Bundle result);

    void onPurchaseError(int code, String message);

    void onPurchaseCanceled();
}
