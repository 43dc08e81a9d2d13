/*
 * Stand-in for the BluePay SDK (a billing service). No money moves: each pay call records what it
 * was asked and reports not paid (action 2), unless a test's own call to setPaid says paid.
 */
package com.bluepay.pay;

import android.app.Activity;

public class BluePay {

    private static final BluePay instance = new BluePay();

    private boolean paid;
    private String lastCall;

    public static BluePay getInstance() {
        return instance;
    }

    /** For tests only: whether the next pay calls succeed. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The last pay call, as "method:publisher:transactionId:price". */
    public String getLastCall() {
        return lastCall;
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
                         String propsName, boolean showDialog, IPayCallback callback) {
        finish("payBySMS", null, transactionId, price, callback);
    }

    public void payByCashcard(Activity activity, String customerId, String transactionId, String propsName,
                              String publisher, String cardNo, String serialNo, IPayCallback callback) {
        finish("payByCashcard", publisher, transactionId, cardNo, callback);
    }

    public void payByBank(Activity activity, String transactionId, String currency, String price,
                          String propsName, boolean showDialog, IPayCallback callback) {
        finish("payByBank", null, transactionId, price, callback);
    }

    public void payByWallet(Activity activity, String customerId, String transactionId, String currency,
                            String price, String propsName, String publisher, String scheme, boolean showDialog,
                            IPayCallback callback) {
        finish("payByWallet", publisher, transactionId, price, callback);
    }

    private void finish(String method, String publisher, String transactionId, String value, IPayCallback callback) {
        lastCall = method + ":" + publisher + ":" + transactionId + ":" + value;
        if (paid && Client.isInitialized()) {
            callback.onFinished(1, new BlueMessage(200, "paid"));
        } else {
            callback.onFinished(2, new BlueMessage(603, "not paid"));
        }
    }
}
