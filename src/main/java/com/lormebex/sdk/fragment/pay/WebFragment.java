/*
 * Hosts a payment page in a WebView. onCreateView inflates the layout and finds the web view and
 * progress bar by resource name. onActivityCreated then reads the URL and query from the fragment
 * arguments, sets up the view and loads the page. The JSPay object is exposed to page script under
 * the name "sdk", and the same instance is passed to PaymentActivity.updateBridge before each
 * in-page navigation. The two client objects drive the progress bar: it is shown when a page
 * starts, hidden when it finishes, and its value follows load progress.
 */
package com.lormebex.sdk.fragment.pay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.PaymentActivity;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.web.JSPay;

public class WebFragment extends Fragment {

    private WebView webView;
    private ProgressBar loading;
    private JSPay jsPay;

    private static final String TAG = "Gump Payment in WebFragment";

    String url = "";

    /**
     * Only looks up views here. webView and loading must be set before onActivityCreated uses
     * them, which holds because Android calls onCreateView first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_web"), container, false);
        webView = (WebView) contentView.findViewById(ResUtil.getId(getActivity(), "mycard_web"));
        loading = (ProgressBar) contentView.findViewById(ResUtil.getId(getActivity(), "loading_prog"));
        return contentView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be present, because getString is called on them directly. url is kept in
        // the field, while urlQuery goes only to JSPay.
        Bundle args = getArguments();
        url = args.getString(Constants.Keys.URL);
        String urlQuery = args.getString(Constants.Keys.URL_QUERY);


        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);

        // JavaScript must be on for the page to call the bridge registered below, and
        // LOAD_NO_CACHE makes each load fetch fresh content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bridge is registered before loadUrl, so the first page can already reach it.
        jsPay = new JSPay(getActivity(), webView, urlQuery);
        webView.addJavascriptInterface(jsPay, "sdk");
        webView.loadUrl(url);
    }

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "The webview is going to load url:" + url);
            // sms: links are handed to a messaging app through ACTION_SENDTO instead of being
            // loaded. If no app accepts the intent, the link is only logged and the page stays
            // where it is.
            if (url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.w(TAG, "No app sends " + url);
                }
            } else {
                // Every other URL is loaded in this same WebView after the bridge is updated for
                // it. Returning true tells the WebView that this method has handled the navigation
                // itself.
                PaymentActivity.updateBridge(view, url, jsPay);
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

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loading.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

    };

}
