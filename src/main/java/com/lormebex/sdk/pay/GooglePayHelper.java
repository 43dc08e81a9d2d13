/*
 * Runs a Google Play in-app purchase for the SDK. It sets up the billing helper, consumes any
 * purchases the user already owns, fetches an order id from the SDK server, launches the purchase
 * flow with that id, then uploads the purchase and consumes it. Control moves only through
 * asynchronous listeners: setupIAB → setup listener → mGotInventoryListener →
 * (mConsumeMultiFinishedListener →) generateOrder → iab → mPurchaseFinishedListener → verifyOrder
 * and consumeAsync. mHelper and mBroadcastReceiver are static, so every instance shares them.
 * setCallback and setFrom affect only results that arrive after they are called.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ProgressAsyncTask;
import com.lormebex.sdk.bean.Payment;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing the broadcast listener lets a purchases-updated broadcast start a fresh inventory
 * query through receivedBroadcast.
 */
public class GooglePayHelper implements IabBroadcastReceiver.IabBroadcastListener {
    private final static String TAG = "Orvia payment in GooglePayHelper";
    private Activity act;
    private String base64EncodedPublicKey = "";
    /**
     * Each setupIAB call replaces this shared helper, and every listener below checks it for null
     * before it continues.
     */
    public static IabHelper mHelper;
    public static IabBroadcastReceiver mBroadcastReceiver;

    private String skuId;
    private String orderId;
    private WebView web;
    private String generateOrderUrlQuery;
    private String amount;
    private String roleId;
    private PurchaseCallback callback;
    private ProgressDialog pDialog;
    private String webVer;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * Throws at once when payInfo is null, then builds the order query and reads roleId and amount
     * from the bundle. webVer is fixed to "4" here.
     */
    public GooglePayHelper(Activity act, String base64EncodedPublicKey, Bundle payInfo) {
        if (payInfo == null) {
            throw new RuntimeException("payInfo is Null");
        }
        this.act = act;
        skuId = payInfo.getString(Constants.Keys.GP_SKU_ID);
        assembleOderUrlQuery(payInfo);
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        webVer = "4";
    }

    /**
     * generateOrder appends the amount right after generateOrderUrlQuery. A query passed here must
     * therefore end where the amount value belongs, as the one built by assembleOderUrlQuery does.
     */
    public GooglePayHelper(Activity act, String base64EncodedPublicKey, String amount, String sku, String roleId,
                           String generateOrderUrlQuery, String webVer) {
        this.act = act;
        skuId = sku;
        this.amount = amount;
        this.roleId = roleId;
        this.generateOrderUrlQuery = generateOrderUrlQuery;
        this.webVer = webVer;
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        Logger.d(TAG, "Google Play public key is "
                + (TextUtils.isEmpty(this.base64EncodedPublicKey) ? "empty" : "got"));
        Logger.d(TAG, "Google Play skuId is " + (TextUtils.isEmpty(skuId) ? "empty" : "got"));
    }

    /**
     * Builds a query that ends with the amount key but no value, for example
     * "?appId=..&extraInfo=..&amount=". generateOrder then appends the amount string, such as
     * "9.99", directly after it.
     */
    public void assembleOderUrlQuery(Bundle payInfo) {
        StringBuilder urlQuery = new StringBuilder("?");
        urlQuery.append(Constants.Keys.APPID + "=" + GumpSDK.appId);
        urlQuery.append("&" + Constants.Keys.APPKEY + "=" + GumpSDK.appKey);
        urlQuery.append("&" + Constants.Keys.UID + "=" + GumpSDK.uid);
        String serverId = payInfo.getString(Constants.Keys.SERVERID);
        String productName = payInfo.getString(Constants.Keys.PRODUCT);
        String extraInfo = payInfo.getString(Constants.Keys.EXTRAINFO);
        roleId = payInfo.getString(Constants.Keys.ROLEID);
        // Bundle.getFloat gives 0.0f for a missing key, so amount becomes "0.0". A stored 9.99f
        // becomes "9.99".
        amount = String.valueOf(payInfo.getFloat(Constants.Keys.AMOUNT));

        urlQuery.append("&" + Constants.Keys.CHANNELID + "=");
        urlQuery.append(GumpSDK.channelId);
        urlQuery.append("&" + Constants.Keys.SERVERID + "=");
        urlQuery.append(serverId);
        urlQuery.append("&" + Constants.Keys.PRODUCT + "=");
        // Only the product name and extra info are URL-encoded, because they are the free-text
        // fields.
        urlQuery.append(URLEncoder.encode(productName));
        urlQuery.append("&" + Constants.Keys.EXTRAINFO + "=");
        urlQuery.append(URLEncoder.encode(extraInfo));

        urlQuery.append("&sdk_ver=");
        urlQuery.append(GumpSDK.VERSION);
        urlQuery.append("&operator=");
        // This uses act, which is why the first constructor assigns act before it calls this
        // method.
        urlQuery.append(Utils.getOperatorParam(act.getApplicationContext()));
        urlQuery.append("&" + Constants.Keys.AMOUNT + "=");
        generateOrderUrlQuery = urlQuery.toString();
    }

    /**
     * When set, this WebView is sent to the server's result page after the purchase is uploaded.
     */
    public void setFrom(WebView web) {
        this.web = web;
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    /**
     * The progress dialog opened here stays up until the inventory has been handled or payError
     * runs.
     */
    public void setupIAB() {
        pDialog = new ProgressDialog(act);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        mHelper = new IabHelper(act, base64EncodedPublicKey);

        // 初始化后台连线
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Logger.i(TAG, "Setup finished.");
                // A failed setup, or a helper that is null by the time setup finishes, ends the
                // flow through payError.
                if (!result.isSuccess() || mHelper == null) {
                    Logger.w(TAG, "Problem setting up in-app billing: " + result);
                    payError();
                    return;
                }

                // Listen for purchase update broadcasts
                mBroadcastReceiver = new IabBroadcastReceiver(GooglePayHelper.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The receiver is registered on the activity so that purchase updates made while
                // the flow runs trigger receivedBroadcast.
                act.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Logger.i(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Logger.e(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * The URL is assembled in a fixed order: MODEL_FETCH_ORDER, then the stored query ending in
     * "&amount=", then the amount, "&payType=Google&", the sub-paygate key "=" PAY_ID_GP,
     * "&roleId=" with the role id, and "&webVer=" with webVer.
     */
    private void generateOrder() {
        StringBuilder queryStr = new StringBuilder(Constants.MODEL_FETCH_ORDER);
        queryStr.append(generateOrderUrlQuery);
        queryStr.append(amount);
        queryStr.append("&payType=Google&");
        queryStr.append(Constants.Keys.SUB_PAYGATE_ID);
        queryStr.append("=" + Payment.PAY_ID_GP);
        queryStr.append("&" + Constants.Keys.ROLEID + "=");
        queryStr.append(roleId);
        queryStr.append("&webVer=");
        queryStr.append(webVer);
        final String url = queryStr.toString();
        new ProgressAsyncTask<Response>(act) {
            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();
                return client.path(url).get();
            }

            @Override
            protected void onPostExecute(Response result) {
                // The purchase flow launches only when the response has a JSON body whose code
                // equals CODE_OK. Any other response ends the flow here.
                if (result != null) {
                    Logger.i(TAG, "/v1/order/generate.do response:" + result.getDebug());
                    JSONObject root = (JSONObject) result.getEntity();
                    if (root != null) {
                        if (root.optInt("code") == ApiService.CODE_OK) {
                            // The order id is kept in a field so verifyOrder can add it to the
                            // result page URL later.
                            orderId = root.optJSONObject("data").optString("orderId");
                            Logger.i(TAG, "Fetching Orvia orderId finished,launching GP purchase.");
                            iab(orderId, skuId);
                        }
                    }
                }
                super.onPostExecute(result);
            }
        }.executeIfNetOk();
    }

    // Asynchronous: the result is delivered to mPurchaseFinishedListener
    protected synchronized void iab(String developerSerialId, String _skuId) {
        try {
            mHelper.launchPurchaseFlow(act, _skuId, RC_REQUEST, mPurchaseFinishedListener, developerSerialId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.i(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (!result.isFailure() && mHelper != null) {
                Logger.i(TAG, "Query inventory was successful.");
                List<Purchase> purchases = inventory.getAllPurchases();
                // With nothing owned, the dialog closes and ordering starts at once.
                if (purchases == null || purchases.isEmpty()) {
                    pDialog.dismiss();
                    Logger.i(TAG, "Initial inventory query finished; fetching Orvia orderId.");
                    generateOrder();
                    return;
                }

                Logger.d(TAG, "We have something. Consuming it.");
                try {
                    // Owned items must be consumed before the same SKU can be bought again.
                    // mConsumeMultiFinishedListener then carries on to generateOrder.
                    mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Logger.d(TAG, "Error consuming products. Another async operation in progress.");
                }
                return;
            }
            payError();
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null || result.isFailure()) return;
            Logger.i(TAG, "Purchase successful.");
            // 确认服务器已得到pay.googleplay come back,
            Logger.i(TAG, "Uploading GP purchasing result.");
            // The callback is told about completion and the upload starts before consumption is
            // even requested.
            verifyOrder(purchase);
            // 消耗该项补给
            try {
                // Consuming the purchase frees the SKU so it can be bought again. The outcome is
                // only logged, in mConsumeFinishedListener.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Logger.e(TAG, "Error consuming product. Another async operation in progress.");
                return;
            }

        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs. Nothing further in the flow depends on single-item consumption.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: "
                    + result);
            // if we were disposed of in the meantime, quit
            if (mHelper == null) return;
            Logger.i(TAG, "Consuming result:" + result);
        }
    };


    // Called when consumption is complete
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            // Failed consumptions are only logged, and generateOrder still runs after the loop.
            for (IabResult result : results) {
                if (!result.isSuccess()) {
                    Logger.e(TAG, "Consume failed :" + result + "," + result.getResponse());
                }
            }
            pDialog.dismiss();
            generateOrder();
            Logger.i(TAG, "Multi inventories consumed");
        }
    };

    /**
     * The callback gets onPurchaseCompleted(null) right away, before the server has answered. The
     * background task posts the purchase's original JSON and its signature along with appId and
     * channelId.
     */
    private void verifyOrder(final Purchase purchase) {
        if (callback != null) {
            callback.onPurchaseCompleted(null);
        }
        // Upload the purchase and its signature to the server
        new ProgressAsyncTask<Response>(act) {
            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();
                return client.path(Constants.MODEL_VERIFY_GP)
                        .query("appId", GumpSDK.appId)
                        .query("channelId", GumpSDK.channelId)
                        .query("purchase", purchase.getOriginalJson())
                        .query("sig", purchase.getSignature())
                        .post();
            }

            @Override
            protected void onPostExecute(Response result) {
                // The response is only logged. The WebView is redirected whether the upload
                // succeeded or not.
                if (result != null) {
                    Logger.i(TAG, "/v1/pay/gp.do response:" + result.getDebug());
                }
                if (web != null) {
                    // The URL is the server URI plus "/v2/p/result.do?oid=" and the order id
                    // fetched in generateOrder, for example ".../v2/p/result.do?oid=123".
                    web.loadUrl(Constants.getServerUri() + "/v2/p/result.do?oid=" + orderId);
                }
                super.onPostExecute(result);
            }

        }.executeIfNetOk();
    }

    /**
     * This is called on setup failure and on a failed or aborted inventory query. It closes the
     * dialog if it is still showing, shows a toast, and reports error code -1 to the callback.
     */
    private void payError() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        Toast.makeText(act, ResUtil.getString(act, "pay_error"), Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.onPurchaseError(-1, "Can't complete purchasing flow with Goolge Play.");
        }
    }

    @Override
    public void receivedBroadcast() {
        Logger.i(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }
}
