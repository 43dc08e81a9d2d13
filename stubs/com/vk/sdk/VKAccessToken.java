/*
 * Stand-in for VK's SDK (a sign-in service): the token of the signed-in VK user, kept in the
 * app's preferences once wakeUpSession has given a context.
 */
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class VKAccessToken {

    private static VKAccessToken current;
    private static SharedPreferences preferences;

    public final String accessToken;
    public final String userId;
    /** Seconds the token lives from its creation; 0 means it never expires. */
    private final long expiresIn;
    private final long created;

    VKAccessToken(String accessToken, String userId, long expiresIn) {
        this(accessToken, userId, expiresIn, System.currentTimeMillis());
    }

    private VKAccessToken(String accessToken, String userId, long expiresIn, long created) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
        this.created = created;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    public boolean isExpired() {
        return expiresIn > 0 && System.currentTimeMillis() > created + expiresIn * 1000L;
    }

    static void load(Context context) {
        preferences = context.getSharedPreferences("vk_sdk", Context.MODE_PRIVATE);
        String token = preferences.getString("access_token", null);
        current = token == null ? null : new VKAccessToken(token, preferences.getString("user_id", null),
                preferences.getLong("expires_in", 0), preferences.getLong("created", 0));
    }

    static void setCurrent(VKAccessToken token) {
        current = token;
        if (preferences == null) {
            return;
        }
        if (token == null) {
            preferences.edit().clear().commit();
        } else {
            preferences.edit().putString("access_token", token.accessToken).putString("user_id", token.userId)
                    .putLong("expires_in", token.expiresIn).putLong("created", token.created).commit();
        }
    }
}
