/*
 * Builds a WebView with JavaScript on and loads the page at Constants.getServerUri() followed by
 * MODEL_FB_WEB.
 */
package com.lormebex.sdk.fragment.passport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.web.JSPassport;

/**
 * Facebook login through the server's web login page; the page hands the login back through the
 * JSPassport bridge.
 */
public class FacebookDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps the page's own navigations inside this WebView rather than
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // Pages loaded here reach the JSPassport under the global name sdk.
        webView.addJavascriptInterface(new JSPassport(getActivity()), "sdk");
        webView.loadUrl(Constants.getServerUri() + Constants.MODEL_FB_WEB);
        return webView;
    }
}
