/*
 * Expires each matching cookie in the WebView cookie store by rewriting it with an empty value and
 * a past expiry. It then removes expired cookies and syncs the store.
 */
package com.lormebex.sdk.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookiesUtility {

    /**
     * getCookie is looked up per URL form, so the bare, dotted and https forms are each tried.
     */
    private static final String[] FACEBOOK_DOMAINS = {"facebook.com", ".facebook.com",
            "https://facebook.com", "https://.facebook.com"};

    /**
     * Expires every cookie the web login left for facebook.com, so the next login starts anew.
     */
    public static void clearFacebookCookies(Context context) {
        CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        for (String domain : FACEBOOK_DOMAINS) {
            String cookies = cookieManager.getCookie(domain);
            if (TextUtils.isEmpty(cookies)) {
                continue;
            }
            for (String cookie : cookies.split(";")) {
                // Keeps the trimmed name before the first "=": "c_user=1; xs=ab" splits into
                // "c_user=1" and " xs=ab", giving names c_user and xs.
                String name = cookie.split("=")[0].trim();
                cookieManager.setCookie(domain, name + "=; Expires=Sat, 01 Jan 2000 00:00:01 GMT");
            }
        }
        cookieManager.removeExpiredCookie();
        // sync writes the changed cookies out to storage.
        syncManager.sync();
    }
}
