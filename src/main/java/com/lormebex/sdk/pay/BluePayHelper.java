/*
 * Drives a BluePay purchase from a WebView page and acts as the library's payment callback.
 * prepareForAutoPay configures and initialises the BluePay client. generateTid then asks the Gump
 * server for an order id and picks the payment method by gate id. onFinished later loads the
 * server's result page for that order in the WebView. The order id lives in a field between the
 * order request and the callback, and that field holds only the latest id.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ProgressAsyncTask;
import com.lormebex.sdk.bean.Payment;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class BluePayHelper extends IPayCallback {
    private static final long serialVersionUID = 4249886893274161300L;

    private static final String TAG = "Gump Payment in BluePayHelper";

    private String transationID;
    private Activity context;
    private WebView web;
    private Handler handler;

    private String generateOrderUrlQuery;
    private String webVer;

    private String currency = "THB";

    public BluePayHelper(Activity context, WebView web,String generateOrderUrlQuery,String webVer) {
        this.context = context;
        this.web = web;
        this.webVer = webVer;
        this.generateOrderUrlQuery = generateOrderUrlQuery;

        // Bound to the activity's main looper so the delayed result-page load in onFinished runs
        // on the UI thread, where the dialog and WebView are touched.
        handler = new Handler(context.getMainLooper());
    }

    public void prepareForAutoPay(final int payGateId, final int price, final String cardNo, final String roleId) {
        ArrayList list = new ArrayList();
        Client.setRefInfo("en", "YOUR_BLUEPAY_KEY", 56, "1000", list);
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.show();
        // The order request starts only after init reports code "200"; any other code cancels the
        // dialog and shows the pay_error toast.
        Client.init(context, new BlueInitCallback() {
            @Override
            public void initComplete(String code, String obj) {
                pDialog.cancel();
                if (code.equals("200")) {
                    generateTid(payGateId, price, cardNo, roleId);
                } else {
                    Toast.makeText(context, ResUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void payWithBlueSMS(String transationID, int price) {
        // The price is sent as a string scaled by 100, so a price of 5 becomes "500"; bank and
        // wallet payments use the same scaling.
        BluePay.getInstance().payBySMS(context, transationID, currency, 100 * price + "", 0, null, true, this);
    }

    private void payWithBlue12call(String transationID, String cardNo) {
        // Cash-card payments pass the current GumpSDK.uid, the order id and the card number with a
        // channel string: "12call" here, and "happy" and "truemoney" in the next two methods.
        BluePay.getInstance().payByCashcard(context, GumpSDK.uid, transationID, null, "12call", cardNo, null, this);
    }

    private void payWithBlueDTAC(String transationId, String cardNo) {
        BluePay.getInstance().payByCashcard(context, GumpSDK.uid, transationID, null, "happy", cardNo, null, this);
    }

    private void payWithBlueTrueMoney(String transationID, String cardNo) {
        BluePay.getInstance().payByCashcard(context, GumpSDK.uid, transationID, null, "truemoney", cardNo, null, this);
    }

    private void payWithBlueBank(String transationID, int price) {
        BluePay.getInstance().payByBank(context, transationID, currency, 100 * price + "", null, true, this);
    }

    private void payWithBlueWallet(String transationID, int price) {
        // The return URL uses a scheme built from the app id, such as gump123 for appId 123,
        // followed by the order id as the path.
        BluePay.getInstance().payByWallet(context, GumpSDK.uid, transationID, currency, 100 * price + "", null,
                "line", "gump" + GumpSDK.appId + "://com.gump.sdk/" + transationID, true, this);
    }

    private void generateTid(final int payGateId,final int amount,final String cardNo,String roleId) {
        // generate orderID
        StringBuilder queryStr = new StringBuilder(Constants.MODEL_FETCH_ORDER);
        // The amount is appended right after generateOrderUrlQuery, so that string must supply the
        // amount's key and separator. Example: amount 50, gate 3, role r1 and card 123 give
        // "…50&payType=blueMobile&<gate key>=3&<role key>=r1&cardNum=123&webVer=…".
        queryStr.append(generateOrderUrlQuery);
        queryStr.append(amount);
        queryStr.append("&payType=blueMobile&");
        queryStr.append(Constants.Keys.SUB_PAYGATE_ID);
        queryStr.append("="+payGateId);
        queryStr.append("&"+Constants.Keys.ROLEID+"=");
        queryStr.append(roleId);
        queryStr.append("&cardNum=");
        queryStr.append(cardNo);
        queryStr.append("&webVer=");
        queryStr.append(webVer);

        final String url = queryStr.toString();

        new ProgressAsyncTask<Response>(context) {

            @Override
            protected Response doInBackground(Void... params) {

                DefaultRESTClient client = DefaultRESTClient.create();
                return client.path(url).get();
            }

            @Override
            protected void onPostExecute(Response result) {
                // Only a null response shows pay_error; a reply with a non-OK code or no body ends
                // silently.
                if (result != null) {
                    Logger.i(TAG, "/v1/order/generate.do response:" + result.getDebug());
                    JSONObject root = (JSONObject) result.getEntity();
                    if (root != null) {
                        if (root.optInt("code") == ApiService.CODE_OK) {
                            // The order id is stored in the field, not just passed on, because
                            // onFinished needs it to build the result URL.
                            transationID = root.optJSONObject("data").optString("orderId");
                            // A gate id outside the six Blue constants leaves the order generated
                            // but starts no payment.
                            switch (payGateId) {
                                case Payment.PAY_ID_BLUE_SMS:
                                    payWithBlueSMS(transationID, amount);
                                    break;
                                case Payment.PAY_ID_BLUE_12CALL:
                                    payWithBlue12call(transationID, cardNo);
                                    break;
                                case Payment.PAY_ID_BLUE_DTAC:
                                    payWithBlueDTAC(transationID, cardNo);
                                    break;
                                case Payment.PAY_ID_BLUE_TM:
                                    payWithBlueTrueMoney(transationID, cardNo);
                                    break;
                                case Payment.PAY_ID_BLUE_BANK:
                                    payWithBlueBank(transationID, amount);
                                    break;
                                case Payment.PAY_ID_BLUE_WALLET:
                                    payWithBlueWallet(transationID, amount);
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    Toast.makeText(BluePayHelper.this.context,
                            ResUtil.getString(BluePayHelper.this.context, "pay_error"), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }.executeIfNetOk();
    }

    @Override
    public void onFinished(int action, BlueMessage message) {
        // For action 1, only message code 200 leads anywhere: a dialog shows and, after a
        // one-second delay, the WebView opens the result page for the stored order id. Action 2
        // logs a warning and shows pay_error; other actions do nothing.
        switch (action) {
            case 1:
                Logger.i(TAG, "blue message:" + message.getCode() + "," + message.getDesc());
                if (message.getCode() == 200) {
                    final ProgressDialog pDialog = new ProgressDialog(context);
                    pDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.cancel();
                            web.loadUrl(Constants.getServerUri()+"/v2/p/result.do?oid=" + transationID);
                        }
                    }, 1000);
                }
                break;
            case 2:
                Logger.w(TAG, "blue message:" + message.getCode() + "," + message.getDesc());
                Toast.makeText(context, ResUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
            default:
                break;
        }
    }

    public static void exit() {
        // Delegates shutdown to the BluePay Client; being static, it does not depend on any helper
        // instance.
        Client.exit();
    }
}
