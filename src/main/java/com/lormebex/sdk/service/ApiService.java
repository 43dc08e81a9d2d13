/*
 * Holds numeric result codes of the server API and turns a successful JSON reply into a UserInfo.
 */
package com.lormebex.sdk.service;

import android.content.Context;

import com.lormebex.sdk.bean.UserInfo;

import org.json.JSONObject;

public class ApiService {

	public  static final int CODE_OK = 100000;

	public static final int CODE_INVALID_PWD = 100010;
	public static final int CODE_USER_EXIST = 100011;
	public static final int CODE_USER_NOT_EXIST = 100012;
	private Context context;
	
	public ApiService(Context context){
		this.context = context;
	}

	/**
	 * Returns null for a null root or for any code other than CODE_OK; otherwise each missing
	 * field becomes an empty string through optString.
	 */
	public static UserInfo parse(JSONObject root) {
		if (root != null && root.optInt("code") == CODE_OK) {
			UserInfo user = new UserInfo();
			user.nick = root.optString("nick");
			user.passwd = root.optString("passwd");
			user.userId = root.optString("userId");
			user.sessionKey = root.optString("sessionKey");
			return user;
		}
		return null;
	}
	
}
