/*
 * Fetches pending push messages from the server and turns them into PushMessage objects. getData
 * posts the request, accepts the reply only when handleReponse passes, then hands it to
 * parseResponse; a failure at any step yields null rather than an empty list.
 */
package com.lormebex.sdk.service;

import android.content.Context;

import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushFetchService {

	private static final String TAG = "PushFetchService";
	private Context context;

	private String wholePath = "/v2/message/getMessage.do";
	
	public PushFetchService(Context context) {
		this.context = context;
	}

	/**
	 * Success needs all three together: a non-negative error code, a non-null entity and HTTP
	 * status 200.
	 */
	protected boolean handleReponse(Response response) {
		if (response.getErrorCode() < 0 || response.getEntity() == null) {
			return false;
		} else {
			int status = response.getHttpStatus();
			if (status == 200) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 可能返回成功，但解析数据为null
	 * 
	 * @param params
	 * @return
	 */
	public List<PushMessage> getData(String... params) {
		List<PushMessage> messages = null;
		Response response = request(null, wholePath, params); 
		if (handleReponse(response)) {
			messages = parseResponse(response, wholePath, params);
		}
		return messages;
	}

	/**
	 * A new client is created for each call; the query carries the stored app id, this device's
	 * id, the stored push ids, the default locale's language and the SDK version.
	 */
	protected Response request(String etag, String uriPath, String... params) {
		DefaultRESTClient client = DefaultRESTClient.create("http://ad.example");

		String pushIds = GumpPreference.getPreference(context).getPushIds();
		return client.path(uriPath)
				.query("appId", GumpPreference.getPreference(context).getAppId())
				.query("deviceId", Utils.getDeviceId(context))
				.query("ids", pushIds)
				.query("lang",Locale.getDefault().getLanguage())
				.query("version",GumpSDK.VERSION)
				.post();
	}

	protected List<PushMessage> parseResponse(Response response,String uriPath,String... params) {
		try {
			Logger.d(TAG, uriPath + "==>" + response.getDebug());

			// The entity is cast to JSONObject; any other type throws ClassCastException, which
			// the catch below turns into null.
			JSONObject result = (JSONObject) response.getEntity();
			if (result != null) {
				int code = result.optInt("code");
				if (code == ApiService.CODE_OK) {
					// The single top-level interval is copied into every message. If the data
					// array is absent, jsonData is null and the resulting exception is caught, so
					// the method returns null.
					long timeInterval = result.optLong("interval");
					JSONArray jsonData = result.optJSONArray("data");
					List<PushMessage> messages = new ArrayList<PushMessage>();
					for (int i = 0; i < jsonData.length(); i++) {
						JSONObject item = jsonData.optJSONObject(i);
						PushMessage msg = new PushMessage();
						msg.id = item.optInt("id");
						msg.viewType = item.optInt("type");
						msg.title = item.optString("title");
						msg.body = item.optString("message");
						msg.timeInterval = timeInterval;
						messages.add(msg);
					}
					return messages;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
