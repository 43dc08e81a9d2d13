/*
 * Logs a user in through VK, then exchanges the VK access token for a session on the SDK's own
 * server. init sets up the VK SDK's static state and resumes any stored session; refreshContext
 * must then supply the Activity that later tasks use. login reuses a valid stored token directly,
 * and otherwise opens VK's login screen, whose result comes back through handleActivityResult.
 * Either path runs VKLoginTask, which posts the token in the background. On a parsed user it saves
 * the login type and name, notifies the SDK listener and finishes the Activity; on failure it logs
 * out of VK.
 */
package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.bridge.VKLoginBridge;
import com.lormebex.sdk.rest.client.RESTClient;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class VKLoginBridgeImpl implements VKLoginBridge {
	private static final String TAG = "VKLoginBridgeImpl";

	/**
	 * Set only by refreshContext, not by init; login and handleActivityResult hand it to
	 * VKLoginTask, so refreshContext must run before either of them.
	 */
	private Activity context;
	/**
	 * Set by interruptAutoLogin and consumed by VKLoginTask: a silent task that finds it true
	 * discards its result and clears the flag.
	 */
	private boolean interruptAutoLogin = false;

	@Override
	public void init(Activity context) {
		// Writes private static fields of VKSdk through reflection: the app id from GumpSDK.VKID,
		// API version 5.21 and an Unknown login state. wakeUpSession then loads any saved session.
		// A missing field or an access error is only printed, and every later step in the try is
		// skipped, including wakeUpSession.
		try {
			Field appId = VKSdk.class.getDeclaredField("sCurrentAppId");
			appId.setAccessible(true);
			appId.set(VKSdk.class, GumpSDK.VKID);
			Field currentApiVersion = VKSdk.class
					.getDeclaredField("sCurrentApiVersion");
			currentApiVersion.setAccessible(true);
			currentApiVersion.set(VKSdk.class, "5.21");
			Field currentState = VKSdk.class
					.getDeclaredField("sCurrentLoginState");
			currentState.setAccessible(true);
			currentState.set(VKSdk.class, VKSdk.LoginState.Unknown);
			VKSdk.wakeUpSession(context.getApplicationContext());
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshContext(Activity context) {
		this.context = context;
	}

	/**
	 * The task started most recently; handleActivityResult checks it so that a second upload does
	 * not start while one is running.
	 */
	private VKLoginTask vkLoginTask;

	@Override
	public void login(Fragment fragment, boolean autoLogin) {
		// A stored, unexpired token skips the VK screen. autoLogin is passed as showProgress: true
		// shows a dialog and makes the result ignore interruptAutoLogin, while false runs silently
		// and can be interrupted.
		VKAccessToken token = VKAccessToken.currentToken();
		if (token != null && !token.isExpired()) {
			vkLoginTask = new VKLoginTask(context, token.accessToken,
					token.userId, autoLogin);
			vkLoginTask.execute();
		} else {
			// Without a usable token, VK's login screen opens from the fragment with these
			// permission scopes; its outcome arrives later in handleActivityResult.
			VKSdk.login(fragment, new String[]{"friends", "wall",
					"photos", "messages", "docs"});
		}

	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Returns VK's verdict on whether it handled this result; the bridge adds no checks of its
		// own.
		boolean handled = VKSdk.onActivityResult(requestCode, resultCode, data,
				new VKCallback<VKAccessToken>() {
					@Override
					public void onResult(VKAccessToken res) {
						String token = res.accessToken;
						String uid = res.userId;
						// If an upload for an earlier token is still running, this token is
						// dropped rather than sent a second time.
						if (vkLoginTask != null
								&& vkLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
							Logger.d(
									TAG,
									"VK login result is being uploaded."
											+ "The task is duplicated.");
							return;
						}
						// Results from the VK screen always run with showProgress true, so they
						// show a dialog and cannot be interrupted.
						vkLoginTask = new VKLoginTask(context, token, uid, true);
						vkLoginTask.execute();
					}

					@Override
					public void onError(VKError error) {
						Logger.w(TAG, "Vk login error:" + error.errorMessage);
					}
				});
		return handled;
	}

	/**
	 * An inner class, so it can read and reset the bridge's interruptAutoLogin flag.
	 * doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it, so
	 * the dialog and the Activity are touched only in those two.
	 */
	class VKLoginTask extends AsyncTask<Void, Void, Response> {
		private String token;
		private String uid;
		private Activity activity;
		private boolean showProgress;
		ProgressDialog pd;

		public VKLoginTask(Activity context, String token, String uid,
				boolean showProgress) {
			this.token = token;
			this.uid = uid;
			this.activity = context;
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgress) {
				pd = ProgressDialog.show(activity, "",
						ResUtil.getString(activity, "loading"));
			}
		}

		@Override
		protected void onPostExecute(Response result) {
			// The dialog exists only when showProgress was true; it is closed first so that no
			// exit path below leaves it on screen.
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			if (result != null) {
				Logger.i(TAG, "/v1/sdk/vk_login.do response:" + result.getDebug());
				// Casts the response entity to a JSONObject; if parsing yields no user, control
				// falls through to the VK logout below.
				JSONObject root = (JSONObject) result.getEntity();
				UserInfo user = ApiService.parse(root);
				if (user != null) {
					// Only silent tasks honour the interrupt. The flag is cleared so it cancels
					// just this one result, and this path skips the VK logout.
					if (!showProgress && interruptAutoLogin) {
						Logger.i(TAG, "VK task interrupt");
						interruptAutoLogin = false;
						return;
					}
					// The same ACCOUNT_TYPE_VK is stored as the auto-login type and the last passport
					// type, and is sent as the listener's account type. Keep all three in step.
					GumpPreference.getPreference(activity).setAutoLoginType(GumpPreference.ACCOUNT_TYPE_VK);
					GumpPreference.getPreference(activity)
							.setLastPassportType(GumpPreference.ACCOUNT_TYPE_VK);
					GumpPreference.getPreference(activity).setQuickUName(
							user.nick);
					GumpSDK.uid = user.userId;
					if (GumpSDK.USER_STATE_LISTENER != null) {
						GumpUser gpUser = new GumpUser();
						gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_VK);
						gpUser.setSessionKey(user.sessionKey);
						gpUser.setUid(user.userId);
						GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
					}
					// Closes the login screen after success; activity is null if refreshContext
					// was never called before login.
					if (activity != null) {
						activity.finish();
					}
					return;
				}
			}
			// Reached on a null response, a missing device id, or a response with no parsed user;
			// the VK session is logged out before returning.
			VKSdk.logout();
			super.onPostExecute(result);
		}

		@Override
		protected Response doInBackground(Void... arg0) {
			RESTClient client = DefaultRESTClient.create();
			String deviceId = Utils.getDeviceId(activity);
			// With no device id no request is sent, and the null result takes the failure path in
			// onPostExecute.
			if (TextUtils.isEmpty(deviceId)) {
				return null;
			}
			// Sends the device id, the SDK's app id and key, the VK token and the VK user id as
			// query parameters of a POST to the VK login endpoint. The call blocks on this
			// background thread.
			return client.path(Constants.MODEL_VK_LOGIN)
					.query("deviceId", deviceId)
					.query("appId", GumpSDK.appId)
					.query("appkey", GumpSDK.appKey).query("token", token)
					.query("vkId", uid).post();
		}
	}

	@Override
	public void interruptAutoLogin(boolean interrupt) {
		this.interruptAutoLogin = interrupt;
	}

}
