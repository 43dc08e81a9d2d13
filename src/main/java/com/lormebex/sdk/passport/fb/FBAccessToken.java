/*
 * Immutable value holding an access token string, its application id and an expiry date, with
 * three ways in and out: a JSON form for the local cache, a Parcel form for passing between
 * Android components, and parsing from a "token_seconds" string. The static current-token
 * accessors only forward to the AccessTokenManager singleton. A missing expiry is replaced by the
 * largest Date, so isExpired stays false for such tokens.
 */
package com.lormebex.sdk.passport.fb;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义一个用来进行Facebook认证相关交互的Access Token。
 *
 * 通常只需要通过{@link #getToken()}获取该Access Token。
 */
public final class FBAccessToken implements Parcelable {
    // 默认的过期时间是设置为最大
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);
    private static final Date DEFAULT_EXPIRATION_TIME = MAX_DATE;


    private static final int CURRENT_JSON_FORMAT = 1;

    // 这部分是保存在本地缓存中的内容
    private static final String VERSION_KEY = "version";
    private static final String EXPIRES_AT_KEY = "expires_at";
    private static final String TOKEN_KEY = "token";
    private static final String APPLICATION_ID_KEY = "application_id";

    private final Date expires; // 过期时间
    private final String token;
    private final String applicationId;

    public FBAccessToken(String accessToken, String applicationId,
                         @Nullable Date expirationTime) {
        Validate.notNullOrEmpty(accessToken, "accessToken");
        Validate.notNullOrEmpty(applicationId, "applicationId");

        // After construction expires is never null, which equals, hashCode and toJSONObject rely
        // on when they dereference it.
        this.expires = expirationTime != null ? expirationTime : DEFAULT_EXPIRATION_TIME;

        this.token = accessToken;
        this.applicationId = applicationId;
    }

    /**
     * 获取当前使用的Access Token。底层是使用{@link AccessTokenManager}单例处理的。
     */
    public static FBAccessToken getCurrentAccessToken() {
        return AccessTokenManager.getInstance().getCurrentAccessToken();
    }

    /**
     * 设置为一个新的Access Token。
     */
    public static void setCurrentAccessToken(FBAccessToken accessToken) {
        AccessTokenManager.getInstance().setCurrentAccessToken(accessToken);
    }


    /**
     * 获取token的字符串形式。
     */
    public String getToken() {
        return this.token;
    }

    /**
     * 获取Access Token的过期时间。
     */
    public Date getExpires() {
        return this.expires;
    }


    /**
     * 获取Application ID
     */
    public String getApplicationId() {
        return this.applicationId;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{AccessToken");
        builder.append(" token:").append(tokenToString());
        builder.append("}");
        return builder.toString();
    }

    /**
     * 判断FBAccessToken对象是否和另一个相等
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof FBAccessToken)) {
            return false;
        }

        FBAccessToken o = (FBAccessToken)other;
        // applicationId is compared null-safely because the Parcel constructor skips validation
        // and can leave it null, while token and expires are dereferenced directly.
        return this.expires.equals(o.expires) &&
                this.token.equals(o.token) &&
                ((this.applicationId == null) ? (o.applicationId == null) :
                        this.applicationId.equals(o.applicationId)) ;
    }

    @Override
    public int hashCode() {
        // Standard 17/31 combination over the same three fields that equals compares, so equal
        // tokens hash alike.
        int result = 17;
        result = result * 31 + expires.hashCode();
        result = result * 31 + token.hashCode();
        result = result * 31 + ((applicationId == null) ? 0 : applicationId.hashCode());
        return result;
    }

    /**
     * 判断当前的AccessToken是否已过期。
     */
    public boolean isExpired() {
        // The comparison is strictly after, so at the exact expiry instant the token still counts
        // as valid.
        return new Date().after(this.expires);
    }

    JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(VERSION_KEY, CURRENT_JSON_FORMAT);
        jsonObject.put(TOKEN_KEY, this.token);
        // Stored as epoch milliseconds; the max-date default is written as Long.MAX_VALUE and
        // reads back to the same Date.
        jsonObject.put(EXPIRES_AT_KEY, this.expires.getTime());
        jsonObject.put(APPLICATION_ID_KEY, applicationId);
        return jsonObject;
    }

    static FBAccessToken createFromJSONObject(JSONObject jsonObject) throws JSONException {
        int version = jsonObject.getInt(VERSION_KEY);
        // Versions up to the current format are accepted; a higher version is rejected with
        // FacebookException rather than parsed.
        if (version > CURRENT_JSON_FORMAT) {
            throw new FacebookException("Unknown AccessToken serialization format.");
        }
        String token = jsonObject.getString(TOKEN_KEY);
        // getLong and getString throw JSONException when a key is missing, which the cache turns
        // into a null load.
        Date expiresAt = new Date(jsonObject.getLong(EXPIRES_AT_KEY));
        String applicationId = jsonObject.getString(APPLICATION_ID_KEY);

        return new FBAccessToken(token, applicationId, expiresAt);
    }

    public static FBAccessToken createAccessTokenFromString(String sourceStr, String applicationId) throws FacebookException {
        String token = null;
        Date expires = null;

        if (TextUtils.isEmpty(sourceStr)) {
            throw new FacebookException();
        }

        // Example: "abc_3600" splits into "abc" and "3600", giving token "abc" that expires one
        // hour from now. Parts after the second are ignored. "abc_" splits to one element because
        // trailing empty strings are dropped, so it throws.
        String[] tokenData = sourceStr.split("_");
        if (tokenData.length > 1) {
            token = tokenData[0];
            // A non-numeric expiry part yields null here, which the constructor turns into the
            // maximum date.
            expires = getStringAsDate(tokenData[1],new Date());

            return new FBAccessToken(token, applicationId, expires);
        } else {
            throw new FacebookException();
        }
    }

    private String tokenToString() {
        if (this.token == null) {
            return "null";
        }
        return this.token;
    }

    public static Date getStringAsDate(String longStr, Date dateBase) {
        if (TextUtils.isEmpty(longStr)) {
            return null;
        }

        long secondsFromBase = Long.MIN_VALUE;
        try {
            secondsFromBase = Long.parseLong(longStr);
        } catch (NumberFormatException e) {
            return null;
        }

        // Example: "3600" with base t gives t plus 3,600,000 ms; an empty or non-numeric string
        // has already returned null.
        if (secondsFromBase == 0) {
            // A value of "0" indicates an expires_in of "never", so use the max Date value.
            return new Date(Long.MAX_VALUE);
        } else {
            // Seconds->Millisecond Date arithmetic
            return new Date(dateBase.getTime() + (secondsFromBase * 1000L));
        }
    }

    FBAccessToken(Parcel parcel) {
        // Read order must match writeToParcel: expiry millis, then token, then application id.
        this.expires = new Date(parcel.readLong());
        this.token = parcel.readString();
        this.applicationId = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(expires.getTime());
        dest.writeString(token);
        dest.writeString(applicationId);
    }

    /**
     * Lets Parcel readers rebuild the token through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<FBAccessToken> CREATOR =
            new Parcelable.Creator() {
                public FBAccessToken createFromParcel(Parcel source) {
                    return new FBAccessToken(source);
                }

                public FBAccessToken[] newArray(int size) {
                    return new FBAccessToken[size];
                }
            };
}
