/*
 * A payment screen that runs inside a WebView. onCreate sets the orientation from the SDK settings
 * and builds the view. It then either opens the result page for an order carried in an incoming
 * URI, or builds the payment page URL from the static GumpSDK fields and the Bundle stored under
 * Keys.PAYINFO. A JSPay object is exposed to page JavaScript as "sdk", and updateBridge adds or
 * removes it on each navigation depending on whether the target host is the server host. Back
 * steps through the page history before reporting a cancel. onDestroy releases the static
 * GooglePayHelper state and BluePayHelper.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.Constants.Keys;
import com.lormebex.sdk.pay.BluePayHelper;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;
import com.lormebex.sdk.web.JSPay;

import java.net.URLEncoder;
import java.util.Locale;

public class PaymentActivity extends Activity {

	private static final String TAG = "Gump Payment in PaymentActivity";

	private WebView webView;
	private ProgressBar loading;
	private JSPay jsPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape ? 
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();

		// A launch from GumpSDK.pay carries no data URI, so path is null and the normal payment
		// page is shown.
		String path = checkIntentFromLine(getIntent());
		if (path != null) {
			queryForBlueLinePay(path);
		} else {
			showWebPay();
		}

	}

	/**
	 * Returns the URI path only when the host is exactly "com.gump.sdk", for example "/12345"; any
	 * other URI or no URI gives null.
	 */
	private String checkIntentFromLine(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			if ("com.gump.sdk".equals(data.getHost())) {
				return data.getPath();
			}
		}
		return null;
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only result URIs are handled here; an intent without a matching URI leaves the current
        // page untouched.
        String path  = checkIntentFromLine(intent);
        if (path != null) {
            queryForBlueLinePay(path);
        }
    }

	/**
	 * BlueLine支付完成后,对支付结果进行查询
	 * 
	 * @param path
	 */
	private void queryForBlueLinePay(String path) {
		// The length check skips "/" or an empty path; substring(1) drops the leading slash, so
		// "/12345" becomes oid=12345.
		if (path.length() > 1) {
			// This JSPay gets a null parameter string, unlike the one built in showWebPay.
			jsPay = new JSPay(this, webView, null);
			webView.addJavascriptInterface(jsPay, "sdk");
			String version = GumpSDK.getSettings().getPaymentVersion().toString();
			webView.loadUrl(Constants.getServerUri()
					+ version+ "/p/result.do?oid=" + path.substring(1));
		}

	}

	private void showWebPay() {
		String version = GumpSDK.getSettings().getPaymentVersion().toString();
		// sb collects base URI, version, optional "/wide" and "/p/index.do"; paraString collects
		// the query only up to "amount=", and that partial string is what JSPay receives.
		StringBuilder sb = new StringBuilder(Constants.getServerUri());
		sb.append(version+(GumpSDK.getSettings().isScreenLandscape ? "/wide" : "")+"/p/index.do");

		StringBuilder paraString = new StringBuilder("?");
		paraString.append(Keys.APPID + "=" + GumpSDK.appId);
		paraString.append("&" + Keys.APPKEY + "=" + GumpSDK.appKey);
		paraString.append("&" + Keys.UID + "=" + GumpSDK.uid);

		// 获取参数
		Bundle payBundle = getIntent().getBundleExtra(Keys.PAYINFO);
		// If the intent has no PAYINFO bundle, payBundle is null and this call throws
		// NullPointerException.
		String serverId = payBundle.getString(Keys.SERVERID);
		String roleId = payBundle.getString(Keys.ROLEID);
		String product = payBundle.getString(Keys.PRODUCT);
		String extraInfo = payBundle.getString(Keys.EXTRAINFO);
		String sessionKey = payBundle.getString(Keys.SESSION_KEY);
		// Bundle.getFloat returns 0 when the key is missing, so the page then gets amount=0.0.
		float amount = payBundle.getFloat(Keys.AMOUNT);

		paraString.append("&" + Keys.CHANNELID + "=");
		paraString.append(GumpSDK.channelId);
		paraString.append("&" + Keys.SERVERID + "=");
		paraString.append(serverId);
		paraString.append("&" + Keys.ROLEID + "=");
		paraString.append(roleId);
		paraString.append("&" + Keys.PRODUCT + "=");
		// Only product and extraInfo are URL-encoded, with the one-argument encoder that uses the
		// platform default charset; the other values are appended raw.
		paraString.append(URLEncoder.encode(product));
		paraString.append("&" + Keys.EXTRAINFO + "=");
		paraString.append(URLEncoder.encode(extraInfo));
		paraString.append("&sdk_ver=");
		paraString.append(GumpSDK.VERSION);
		paraString.append("&operator=");
		paraString.append(Utils.getOperatorParam(getApplicationContext()));
		paraString.append("&"+Keys.AMOUNT+"=");
		// From here on, values go only into sb, so amount, isgp, sessionKey and locale are absent
		// from the string passed to JSPay.
		sb.append(paraString);
		sb.append(amount);
		sb.append("&isgp=");
		sb.append(Utils.hasGP(getApplicationContext()));
		sb.append("&sessionKey=");
		sb.append(sessionKey);
		sb.append("&locale=");
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		// Produces values like "en_US"; a locale without a country gives "en_".
		sb.append(language + "_" + country);

		jsPay = new JSPay(this, webView, paraString.toString());
		// Registered before loadUrl so the first page can already call the bridge.
		webView.addJavascriptInterface(jsPay, "sdk");

		Logger.d(TAG, "payment url:" + sb.toString());

		webView.loadUrl(sb.toString());
	}

	private void initView() {
		setContentView(ResUtil.getLayoutId(
				getApplicationContext(),
				"pay_container"));
		webView = (WebView) findViewById(ResUtil.getId(this, "payment_web"));
		loading = (ProgressBar) findViewById(ResUtil.getId(this, "loading_prog"));
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(chromeClient);
		// JavaScript and DOM storage are needed by the payment pages; LOAD_NO_CACHE forces a fresh
		// load each time.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * Compares hosts case-insensitively; a null URL, or a server URI without a host, gives false.
	 */
	private static boolean isServerUrl(String url) {
		String serverHost = Uri.parse(String.valueOf(Constants.getServerUri())).getHost();
		String host = url == null ? null : Uri.parse(url).getHost();
		return serverHost != null && serverHost.equalsIgnoreCase(host);
	}

	public static void updateBridge(WebView view, String url, JSPay jsPay) {
		// removeJavascriptInterface exists only from Honeycomb on, so older devices keep whatever
		// was added.
		if (jsPay == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		if (isServerUrl(url)) {
			view.addJavascriptInterface(jsPay, "sdk");
		} else {
			view.removeJavascriptInterface("sdk");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results go to the in-app billing helper when one exists; if none exists, the
		// method returns without calling super.
		if (GooglePayHelper.mHelper == null) {
			return;
		}
		if (!GooglePayHelper.mHelper.handleActivityResult(requestCode,
				resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			WebBackForwardList history = webView.copyBackForwardList();
			int index = history.getCurrentIndex();
			// The bridge is set for the entry one step back before going back, because that
			// navigation does not pass through shouldOverrideUrlLoading.
			if (index > 0 && history.getItemAtIndex(index - 1) != null) {
				updateBridge(webView, history.getItemAtIndex(index - 1).getUrl(), jsPay);
			}
			webView.goBack();
		} else {
            // With no page history left, the listener set by GumpSDK.pay is told of a cancel
            // before the activity finishes.
            if (GumpSDK.PURCHASE_LISTENER != null) 
                GumpSDK.PURCHASE_LISTENER.onPurchaseCanceled();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper and receiver are static, so they are cleared here so that a later payment
		// starts without leftover state.
		if (GooglePayHelper.mHelper != null) {
			GooglePayHelper.mHelper.disposeWhenFinished();
			GooglePayHelper.mHelper = null;
		}
		if (GooglePayHelper.mBroadcastReceiver != null) {
			unregisterReceiver(GooglePayHelper.mBroadcastReceiver);
			GooglePayHelper.mBroadcastReceiver = null;
		}
		BluePayHelper.exit();
	}

	private WebViewClient webClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d(TAG, "The webview is going to load url:" + url);
			if (url.startsWith("sms:")) {
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(Uri.parse(url));
				try {
					startActivity(sendIntent);
				} catch (ActivityNotFoundException e) {
					Logger.w(TAG, "No app sends " + url);
				}
			} else if (url.startsWith("https://web-pay.line.me") ) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse(url));
				view.getContext().startActivity(sendIntent);
			} else {
				updateBridge(view, url, jsPay);
				view.loadUrl(url);
			 }
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading.setVisibility(View.GONE);
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) {
			// Progress runs from 0 to 100 and drives the bar, which the page start and finish
			// callbacks show and hide.
			loading.setProgress(progress);
			super.onProgressChanged(view, progress);
		}
	};
}
