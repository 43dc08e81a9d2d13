/*
 * Exchanges an FB access token for a Gump session. A background task posts the token with the
 * device id and app credentials to the server. When the reply parses to a user, it stores login
 * preferences, sets the global uid, notifies the SDK user-state listener and then the caller's
 * callback. Each handler tracks a single task, so a second request made while an upload is running
 * is dropped.
 */
package com.lormebex.sdk.passport.fb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.rest.client.RESTClient;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;
import com.lormebex.sdk.web.CookiesUtility;

import org.json.JSONObject;

public class FBLoginHandler {
	private static final String TAG = "FBLoginHandler";

	/**
	 * activity
	 */
	private Activity currentActivity;

	private FBLoginTask thirdLoginTask = null;

	/**
	 * Constructor for login Gump
	 *
	 * @param activity
	 */
	public FBLoginHandler(Activity activity) {
		currentActivity = activity;
	}

	public void loginGumpWithFBAccessToken(String accessToken, HandleCallback callback) {
		// Only a RUNNING task blocks a new request; a pending or finished one is replaced by a new
		// task.
		if (thirdLoginTask != null && thirdLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.d(TAG, "FB login result is being uploaded,the task is duplicated.");
		} else {
			thirdLoginTask = new FBLoginTask(currentActivity, accessToken, callback);
			thirdLoginTask.execute();
		}
	}

	public static void logout(Activity act){
		// Clears the current token through AccessTokenManager and removes FB cookies for the
		// application context.
		FBAccessToken.setCurrentAccessToken(null);
		CookiesUtility.clearFacebookCookies(act.getApplicationContext());
	}

	/**
	 * 协议已登陆，登陆游戏
	 *
	 */
	public class FBLoginTask extends AsyncTask<Void, Void, Response> {
		private String token;
		private Activity activity;
		private boolean showProgress = false;
		private HandleCallback callback;
		ProgressDialog pd;

		public FBLoginTask(Activity activity, String token, HandleCallback callback) {
			this.token = token;
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only if showProgress is true and the activity is not finishing;
			// otherwise pd stays null, which onPostExecute checks.
			if (!activity.isFinishing() && showProgress) {
				pd = ProgressDialog.show(activity, "", ResUtil.getString(activity,"loading"));
			}
		}

		@Override
		protected void onPostExecute(Response result) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}

			// A null result, from a missing device id or a failed request, skips every side effect
			// and the callback. So does a reply that ApiService.parse turns into null.
			if (result != null) {
				Logger.i(TAG, "/facebook/loginsdk.do response:" + result.getDebug());
				JSONObject root = (JSONObject) result.getEntity();
				UserInfo user = ApiService.parse(root);
				if (user != null) {
					// Preferences record the web FB account type, while the GumpUser passed to the
					// listener carries ACCOUNT_TYPE_FB.
					GumpPreference.getPreference(activity).setAutoLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
					GumpPreference.getPreference(activity).setLastPassportType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
					GumpPreference.getPreference(activity).setQuickUName(user.nick);
					GumpSDK.uid = user.userId;
					if (GumpSDK.USER_STATE_LISTENER != null) {
						GumpUser gpUser = new GumpUser();
						gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_FB);
						gpUser.setSessionKey(user.sessionKey);
						gpUser.setUid(user.userId);
						GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
					}
					Logger.d(TAG, "activity is " + (activity == null ? "" : "not ") + "null");
					if (callback != null) {
						callback.onFinished();
					}
					return;
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected Response doInBackground(Void... params) {
			RESTClient client = DefaultRESTClient.create();
			String deviceId = Utils.getDeviceId(activity);
			// With no device id no request is sent, and null reaches onPostExecute.
			if (TextUtils.isEmpty(deviceId)) {
				// 无法获取deviceid时不发起请求
				return null;
			}

			return client.path(Constants.MODEL_FB_TOKEN_LOGIN)
					.query(Constants.Keys.DEVICE_ID, deviceId)
					.query(Constants.Keys.APPID, GumpSDK.appId)
					.query(Constants.Keys.APPKEY, GumpSDK.appKey)
					.query("token", token)
					.query("from", "android")
					.post();
		}
	}

	public interface HandleCallback {
		void onFinished();
	}
}
