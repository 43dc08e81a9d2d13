/*
 * Exercises the SDK's payment paths under Robolectric: the web pay page in PaymentActivity, Google
 * Play billing started from that page or directly through GumpSDK.iap, and the BluePay gates. Each
 * test initialises the SDK and starts a payment. It then drives the page's JSPay bridge or the
 * Play buy screen by hand and checks two things: the callbacks recorded in the Purchases object,
 * and the orders and receipts held by the test server. Play billing is only available after
 * installPlayStore registers the store package.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.vending.billing.util.IabHelper;
import com.bluepay.pay.BluePay;
import com.lormebex.sdk.Constants.Keys;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.web.JSPay;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Web pay, Google Play and BluePay. */
public class PaymentJobsTest extends GumpTestBase {

    /**
     * Records which PurchaseCallback method fired. Nothing in the class resets the flags, so a
     * test that pays twice must clear them itself, as webPayCanceledByThePageOrByBack does with
     * canceled.
     */
    static class Purchases implements PurchaseCallback {
        boolean completed, canceled;
        String error;

        public void onPurchaseCompleted(Bundle result) {
            completed = true;
        }

        /**
         * Only the message is kept and the code is dropped, so tests compare error text.
         */
        public void onPurchaseError(int code, String message) {
            error = message;
        }

        public void onPurchaseCanceled() {
            canceled = true;
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so every test starts with fresh flags
     * and a null error.
     */
    private final Purchases purchases = new Purchases();

    @After
    public void notPaid() {
        // The BluePay instance outlives a single test, and
        // bluePayGatesMakeTheirPayCallsAndShowTheResult sets paid to true; resetting it after
        // every test keeps that state from reaching later tests.
        BluePay.getInstance().setPaid(false);
    }

    /**
     * The order every test pays for. The web test expects these values in the page URL, with the
     * space in "Gem pack" written as '+' and the float amount 5f written as 5.0.
     */
    private static Bundle payInfo() {
        Bundle info = new Bundle();
        info.putString(Keys.SERVERID, "s1");
        info.putString(Keys.ROLEID, "r1");
        info.putString(Keys.PRODUCT, "Gem pack");
        info.putString(Keys.EXTRAINFO, "x1");
        info.putString(Keys.SESSION_KEY, "sk");
        info.putFloat(Keys.AMOUNT, 5f);
        info.putString(Keys.GP_SKU_ID, "gem.pack");
        return info;
    }

    /**
     * Returns the controller rather than the activity because one test needs it to deliver a new
     * intent; the others just call get().
     */
    private ActivityController<PaymentActivity> payPage() throws Exception {
        Activity game = game();
        init(game, APP_KEY);
        GumpSDK.pay(game, payInfo(), "u1", purchases);
        return next(game, PaymentActivity.class);
    }

    private static WebView web(Activity pay) {
        return (WebView) pay.findViewById(R.id.payment_web);
    }

    /**
     * Tests call the bridge's methods directly, as the page's script would through the name "sdk".
     */
    private static JSPay bridge(Activity pay) {
        return (JSPay) shadowOf(web(pay)).getJavascriptInterface("sdk");
    }

    /**
     * Registering a package named com.android.vending with the shadow package manager is what lets
     * Play billing proceed; googlePlayNotPaidOrUnavailable relies on its absence for the
     * unavailable case.
     */
    private static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** The Play Store's buy screen comes back with a purchase of what it was asked for. */
    private static Intent bought(Intent buy) throws Exception {
        // The signature is "sig-" plus the order's payload, so payload O9 gives sig-O9 and a test
        // can tell that the receipt reaching the server belongs to its own order.
        String json = new JSONObject().put("orderId", "GPA.1").put("productId", buy.getStringExtra("sku"))
                .put("developerPayload", buy.getStringExtra("developerPayload")).put("purchaseToken", "tok").toString();
        return new Intent().putExtra(IabHelper.RESPONSE_CODE, 0).putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig-" + buy.getStringExtra("developerPayload"));
    }

    /**
     * Takes started-for-result intents off the activity's queue until one has the Play buy action;
     * any earlier intents are consumed and lost. The one-element array lets the lambda hand the
     * intent it read back to the method.
     */
    private static ShadowActivity.IntentForResult buyScreen(Activity from) throws Exception {
        ShadowActivity.IntentForResult[] buy = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (buy[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && IabHelper.ACTION_BUY.equals(buy[0].intent.getAction()));
        return buy[0];
    }

    @Test
    public void webPayLoadsThePayPageAndReportsItsEnd() throws Exception {
        ActivityController<PaymentActivity> controller = payPage();
        PaymentActivity pay = controller.get();
        String url = shadowOf(web(pay)).getLastLoadedUrl();
        // The URL is checked as a prefix ending at sdk_ver, then for the run from amount up to
        // locale=, so the locale value itself, which depends on the device, is never compared.
        assertTrue(url, url.startsWith("http://api.vendor.example/v3/wide/p/index.do?appId=1001&appKey=k3y-1001"
                + "&userId=u1&channelId=1000&serverId=s1&roleId=r1&product=Gem+pack&extraInfo=x1&sdk_ver=4.1.5"));
        assertTrue(url, url.contains("&amount=5.0&isgp=false&sessionKey=sk&locale="));
        // With checkActivities on, the shadow application throws when an intent resolves to no
        // activity; the sms: link must still be taken over by the client (true) under that rule.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web(pay)).getWebViewClient().shouldOverrideUrlLoading(web(pay), "sms:1234"));

        // The deep link's path carries the order id O77, and delivering it through onNewIntent
        // makes the page load the v3 result page for that order.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gump1001://com.gump.sdk/O77")));
        assertEquals("http://api.vendor.example/v3/p/result.do?oid=O77", shadowOf(web(pay)).getLastLoadedUrl());

        // Status "paid" reports completion to the callback and finishes the activity.
        bridge(pay).closeWin("O77", "paid", "x1");
        assertTrue(purchases.completed);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void webPayCanceledByThePageOrByBack() throws Exception {
        PaymentActivity pay = payPage().get();
        // An empty order id with status "cancel" is the page's cancel and must not also count as
        // completion.
        bridge(pay).closeWin("", "cancel", "");
        assertTrue(purchases.canceled);
        assertFalse(purchases.completed);

        // The flag is cleared before the second payment, so the assertion below can only pass if
        // the back press sets it again.
        purchases.canceled = false;
        pay = payPage().get();
        pay.onBackPressed();
        assertTrue(purchases.canceled);
    }

    @Test
    public void googlePlayFromThePayPage() throws Exception {
        installPlayStore();
        PaymentActivity pay = payPage().get();
        // Arguments are the Play key, the SKU, the amount as text and the role id. The server
        // records the order before the buy screen opens, and the buy intent's developerPayload
        // carries that order's id.
        bridge(pay).payWithGP("play-key-1001", "gem.pack", "5", "r1");
        ShadowActivity.IntentForResult buy = buyScreen(pay);
        String orderId = buy.intent.getStringExtra("developerPayload");
        Map<String, String> order = server.orders.get(orderId);
        assertEquals("Google", order.get("payType"));
        assertEquals("1003000", order.get("subPayGateId"));

        // The purchase goes back to the activity that started the buy screen. Once the order is
        // paid, the last receipt must carry this order's signature and the page must load the v2
        // result page, unlike the v3 page used after the deep link.
        shadowOf(pay).receiveResult(buy.intent, Activity.RESULT_OK, bought(buy.intent));
        waitFor(() -> "paid".equals(order.get("status")));
        assertEquals("sig-" + orderId, server.receipts.get(server.receipts.size() - 1).get("sig"));
        waitFor(() -> ("http://api.vendor.example/v2/p/result.do?oid=" + orderId).equals(shadowOf(web(pay)).getLastLoadedUrl()));
    }

    @Test
    public void googlePlayIapConsumesLeftoversAndPays() throws Exception {
        installPlayStore();
        Activity game = game();
        init(game, APP_KEY);
        // A separate helper buys old.sku with payload old-order and request code 1, leaving an
        // unconsumed purchase in the store before the SDK pays; the inventory query at the end
        // shows it was consumed along with the new purchase.
        IabHelper leftover = new IabHelper(game, "key");
        leftover.startSetup(result -> { });
        leftover.launchPurchaseFlow(game, "old.sku", 1, (result, info) -> { }, "old-order");
        leftover.handleActivityResult(1, Activity.RESULT_OK, bought(buyScreen(game).intent));

        GumpSDK.iap(game, payInfo(), purchases);
        ShadowActivity.IntentForResult buy = buyScreen(game);
        String orderId = buy.intent.getStringExtra("developerPayload");
        assertEquals("gem.pack", buy.intent.getStringExtra("sku"));
        assertEquals("r1", server.orders.get(orderId).get("roleId"));
        int receipts = server.receipts.size();
        // The result is fed straight into the SDK's static helper with the buy intent's request
        // code, without going through an activity; exactly one new receipt must reach the server.
        GooglePayHelper.mHelper.handleActivityResult(buy.requestCode, Activity.RESULT_OK, bought(buy.intent));
        assertTrue(purchases.completed);
        waitFor(() -> "paid".equals(server.orders.get(orderId).get("status")));
        assertEquals(receipts + 1, server.receipts.size());

        // The leftover and the new purchase were both consumed.
        IabHelper store = new IabHelper(game, "key");
        store.startSetup(result -> { });
        // The assertion runs inside the listener, so it only checks anything if the query calls
        // back.
        store.queryInventoryAsync((result, inventory) -> assertTrue(inventory.getAllPurchases().isEmpty()));
    }

    @Test
    public void googlePlayNotPaidOrUnavailable() throws Exception {
        Activity game = game();
        init(game, APP_KEY);
        // With the app key changed on the server, fetching the Play public key fails; finally
        // restores the key so later steps and tests see the real one.
        server.apps.get(APP_ID).appKey = "changed";
        try {
            GumpSDK.iap(game, payInfo(), purchases);
            waitFor(() -> purchases.error != null);
        } finally {
            server.apps.get(APP_ID).appKey = APP_KEY;
        }
        assertEquals("Can't fetch the google pubkey from gump.", purchases.error);

        // Key restored but no Play Store installed: the SDK shows the pay_error toast and reports
        // a different error.
        GumpSDK.iap(game, payInfo(), purchases);
        waitForToast(R.string.pay_error);
        assertEquals("Can't complete purchasing flow with Goolge Play.", purchases.error);

        installPlayStore();
        int receipts = server.receipts.size();
        GumpSDK.iap(game, payInfo(), purchases);
        ShadowActivity.IntentForResult buy = buyScreen(game);
        // A cancelled buy screen with no data must leave the order unpaid, add no receipt and not
        // complete the purchase.
        GooglePayHelper.mHelper.handleActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(purchases.completed);
        assertEquals(receipts, server.receipts.size());
        assertEquals("unpaid", server.orders.get(buy.intent.getStringExtra("developerPayload")).get("status"));
    }

    @Test
    public void anOrderTheServerRefusesStartsNoPayment() throws Exception {
        installPlayStore();
        PaymentActivity pay = payPage().get();
        String lastBlueCall = BluePay.getInstance().getLastCall();
        int orders = server.orders.size();
        // With the key changed, the server refuses new orders, so neither the Play call nor the
        // BluePay call may start a payment.
        server.apps.get(APP_ID).appKey = "changed";
        try {
            bridge(pay).payWithGP("play-key-1001", "gem.pack", "5", "r1");
            bridge(pay).payWithBlue(1024001, 5, "", "r1");
            // There is no event to wait for, so the loop gives background work about a second (20
            // rounds of 50 ms) in which a wrongly started payment would show up.
            for (int i = 0; i < 20; i++) {
                waitFor(() -> true);
                Thread.sleep(50);
            }
        } finally {
            server.apps.get(APP_ID).appKey = APP_KEY;
        }
        assertEquals(orders, server.orders.size());
        // Drains every queued for-result intent to confirm that no Play buy screen was started.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(pay).getNextStartedActivityForResult()) != null; ) {
            assertFalse(IabHelper.ACTION_BUY.equals(started.intent.getAction()));
        }
        assertEquals(lastBlueCall, BluePay.getInstance().getLastCall());
    }

    @Test
    public void bluePayGatesMakeTheirPayCallsAndShowTheResult() throws Exception {
        PaymentActivity pay = payPage().get();
        // The BluePay call each gate from 1024001 to 1024006 must make, in gate order; for example
        // gate 1024003 reads calls[2], "payByCashcard:truemoney".
        String[] calls = {"payBySMS:null", "payByCashcard:12call", "payByCashcard:truemoney", "payByBank:null",
                "payByWallet:line", "payByCashcard:happy"};
        for (int gate = 1024001; gate <= 1024006; gate++) {
            int orders = server.orders.size();
            bridge(pay).payWithBlue(gate, 5, "card-9", "r1");
            String expected = calls[gate - 1024001];
            // Each gate must both make its call and create exactly one new order.
            waitFor(() -> BluePay.getInstance().getLastCall() != null && BluePay.getInstance().getLastCall().startsWith(expected)
                    && server.orders.size() == orders + 1);
            waitForToast(R.string.pay_error);
            // With paid still false each gate shows the pay_error toast; resetting toasts lets the
            // next gate's wait see a fresh one, and lets the final check find no toast at all.
            org.robolectric.shadows.ShadowToast.reset();
        }

        BluePay.getInstance().setPaid(true);
        bridge(pay).payWithBlue(1024001, 5, "", "r1");
        // String.valueOf turns a null URL into "null", so the wait simply fails its check until a
        // page has loaded.
        waitFor(() -> String.valueOf(shadowOf(web(pay)).getLastLoadedUrl()).startsWith("http://api.vendor.example/v2/p/result.do?oid="));
        // The result page's oid parameter identifies the order the successful BluePay payment
        // created.
        String orderId = Uri.parse(shadowOf(web(pay)).getLastLoadedUrl()).getQueryParameter("oid");
        assertEquals("blueMobile", server.orders.get(orderId).get("payType"));
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
