/*
 * Exposes methods to JavaScript in a WebView for a Facebook web login. closeWin records the login
 * type, stores the uid and access token, then on the main thread notifies the user listener and
 * finishes the hosting activity.
 */
package com.lormebex.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FacebookException;
import com.lormebex.sdk.utils.Utils;

public class JSPassport {

	private Context context;

	public JSPassport(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void closeWin(final String uid,final String fbToken,final String sessionKey) {
		GumpPreference.getPreference(context).setAutoLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
		GumpPreference.getPreference(context).setLastPassportType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
		GumpSDK.uid = uid;
		try {
			FBAccessToken accessToken = FBAccessToken.createAccessTokenFromString(fbToken,  GumpSDK.FBID);
			
			CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
			syncManager.sync();
			FBAccessToken.setCurrentAccessToken(accessToken);
			
			// JavaScript interface methods run off the main thread, so the listener call and
			// finish are posted to the main looper; context must be an Activity for the cast. If
			// token creation throws FacebookException, none of this runs, though the preferences
			// and uid are already set.
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (GumpSDK.USER_STATE_LISTENER != null) {
						GumpUser gpUser = new GumpUser();
						gpUser.setUid(uid);
						gpUser.setSessionKey(sessionKey);
						gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_FB);
						GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
					}
					((Activity) context).finish();
				}
			});
		} catch (FacebookException e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public String getAppId(){
		return GumpSDK.appId;
	}
	
	@JavascriptInterface
	public String getDeviceId(){
		return Utils.getDeviceId(context);
	}
	
}
