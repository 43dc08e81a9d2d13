/*
 * Bridges payment calls from a WebView page to native payment helpers inside a PaymentActivity.
 * The page reports its version through webVer, and later payment calls pass it on together with
 * the order query string given at construction; closeWin ends the flow and reports the outcome.
 */
package com.lormebex.sdk.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.pay.BluePayHelper;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

public class JSPay {

	private static final String TAG = "JSPay";
	private PaymentActivity context;
	
	private String webVer;
	private String generateOrderUrlQuery;
	private WebView web;
	
	public JSPay(Context context,WebView web,String urlQuery){
		// The cast throws ClassCastException unless the context is a PaymentActivity.
		this.context = (PaymentActivity)context;
		this.generateOrderUrlQuery = urlQuery;
		this.web = web;
	}
	
	@JavascriptInterface
	public void webVer(String webVer) {
		this.webVer = webVer;
	}
	
	@JavascriptInterface
	public void closeWin(String oid,String status,String extraInfo) {
		// The activity is finished before the listener is told; an empty or null oid counts as
		// cancelled, and any other oid as completed with a null result.
		context.finish();
		if (GumpSDK.PURCHASE_LISTENER != null) {
			if (TextUtils.isEmpty(oid)) {
				GumpSDK.PURCHASE_LISTENER.onPurchaseCanceled();
			} else {
				GumpSDK.PURCHASE_LISTENER.onPurchaseCompleted(null);
			}
		}
	}

	@JavascriptInterface
	public void payWithGP(String gpPubKey,String skuId,String amount,String roleId){
		if (context != null) {
			GooglePayHelper google = new GooglePayHelper(context,gpPubKey, amount, skuId,roleId,generateOrderUrlQuery,this.webVer);
			google.setFrom(web);
			google.setupIAB();
		}
	}
	
	@JavascriptInterface
	public void payWithBlue(final int payGateId,final int price,final String cardNo,final String roleId) {
		Logger.i(TAG, "Blue payment be invoked from JS=>"+payGateId+","+price+","+roleId);
		if (context != null) {
			// Posted to the UI thread because JavaScript interface calls arrive on another thread.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.d(TAG,"current thread:"+Thread.currentThread().getName());
					BluePayHelper bluePay = new BluePayHelper(context,web,generateOrderUrlQuery,webVer);
					bluePay.prepareForAutoPay(payGateId, price, cardNo,roleId);
				}
			});
		}
	}
	
	@JavascriptInterface
	public boolean hasGP(){
		return Utils.hasGP(context);
	}
	
}
