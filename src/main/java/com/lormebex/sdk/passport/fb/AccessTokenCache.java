/*
 * Persists one FBAccessToken as a JSON string under a single key in a SharedPreferences store:
 * either one passed in, or the app's private store that the no-argument constructor opens. save
 * serialises through FBAccessToken.toJSONObject, load reads the string back and rebuilds it
 * through createFromJSONObject, and clear removes the key.
 */
package com.lormebex.sdk.passport.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormebex.sdk.GumpSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门用于管理AccessToken在本地的存储。
 * 可以通过{@link AccessTokenCache(SharedPreferences sharedPreferences)}注入存储的内容。
 */
class AccessTokenCache {
    // 缓存的键值
    static final String SHARED_PREFERENCES_NAME = "com.gump.fb.AccessTokenManager.SharedPreferences";
    static final String CACHED_ACCESS_TOKEN_KEY = "com.gump.fb.AccessTokenManager.CachedAccessToken";

    private final SharedPreferences sharedPreferences;

    // 允许注入SharedPreferences
    AccessTokenCache(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public AccessTokenCache() {
        this(GumpSDK.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public FBAccessToken load() {
        // Returns null when the key is absent, and also when the stored string is not valid JSON
        // or lacks a field, because getCachedAccessToken maps any JSONException to null.
        return hasCachedAccessToken() ? getCachedAccessToken() : null;
    }

    /**
     * 保存一个Access Token在本地。
     * 你可以在任意时刻使用上次保存的Access Token，无论该Token是否过期。
     */
    public void save(FBAccessToken accessToken) {
        Validate.notNull(accessToken, "accessToken");

        JSONObject jsonObject = null;
        try {
            jsonObject = accessToken.toJSONObject();
            // apply writes asynchronously; if toJSONObject throws, nothing is written and any
            // earlier entry stays in place.
            sharedPreferences.edit().putString(CACHED_ACCESS_TOKEN_KEY, jsonObject.toString()).apply();
        } catch (JSONException e) {
            /* 无操作 */
        }
    }

    public void clear() {
        sharedPreferences.edit().remove(CACHED_ACCESS_TOKEN_KEY).apply();
    }

    private boolean hasCachedAccessToken() {
        return sharedPreferences.contains(CACHED_ACCESS_TOKEN_KEY);
    }

    private FBAccessToken getCachedAccessToken() {
        FBAccessToken token = null;
        String accessTokenStr = sharedPreferences.getString(CACHED_ACCESS_TOKEN_KEY, null);
        if (accessTokenStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(accessTokenStr);
                token = FBAccessToken.createFromJSONObject(jsonObject);
            } catch (JSONException e) {
                token = null;
            }
        }
        return token;
    }
}
