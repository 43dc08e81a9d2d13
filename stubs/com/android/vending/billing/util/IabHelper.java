/*
 * Stand-in for the Play billing helper (a billing service). Set-up succeeds only where the Play
 * Store package is installed. The purchase flow starts the Play Store's buy screen for result;
 * handleActivityResult turns its result (RESPONSE_CODE, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE)
 * into a Purchase, or a failure. Nothing is bought unless such a result comes back, and bought
 * items stay owned until consumed. Listeners are called at once, on the caller's thread.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** Items bought and not yet consumed, as the Play Store keeps them. */
    private static final List<Purchase> owned = new ArrayList<Purchase>();

    private final Context context;
    private boolean setupDone;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The public key is ignored here. Google's helper keeps it to verify each purchase's signature
     * in handleActivityResult, whereas this stub accepts any signature, even a missing one.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * Google's helper binds to the billing service and calls the listener once connected. This
     * stub only checks that the Play Store package is installed and calls the listener at once.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            setupDone = true;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        } catch (PackageManager.NameNotFoundException e) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone();
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(owned));
    }

    /**
     * Google's helper asks the billing service for a buy intent and starts it with
     * startIntentSenderForResult. Here a plain ACTION_BUY intent with sku and developerPayload
     * extras is started, so some activity must answer it.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        checkSetupDone();
        if (purchaseListener != null) {
            throw new IabAsyncInProgressException("Can't start launchPurchaseFlow because another is in progress.");
        }
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        Intent buy = new Intent(ACTION_BUY);
        buy.putExtra("sku", sku);
        buy.putExtra("developerPayload", extraData);
        act.startActivityForResult(buy, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || json == null) {
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_OK ? response
                    : BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(json, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            owned.add(purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone();
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone();
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : new ArrayList<Purchase>(purchases)) {
            results.add(consume(purchase));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    public void disposeWhenFinished() {
        setupDone = false;
        purchaseListener = null;
    }

    private IabResult consume(Purchase purchase) {
        return owned.remove(purchase) ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
                + purchase.getSku()) : new IabResult(IABHELPER_BAD_RESPONSE, "Item not owned: " + purchase.getSku());
    }

    private void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }
}
