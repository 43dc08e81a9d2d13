/*
 * Builds REST clients set up for the SDK API: string form-encoded request bodies, JSON response
 * reading, gzip accepted and the SDK version sent as X-SDK-VER. It also builds and caches a Base64
 * descriptor of the device ids.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.util.Base64;

import com.lormebex.sdk.rest.client.EntityReaderImplJSON;
import com.lormebex.sdk.rest.client.MediaType;
import com.lormebex.sdk.rest.client.RESTClient;
import com.lormebex.sdk.rest.client.RequestEntityImplString;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description 默认网络连接类
 */
public class DefaultRESTClient extends RESTClient {

    public static String BASE_URI = "http://api.vendor.example";

    private static final String DEV_BASE_URI = "http://devsdk.partner.example";

    private static String token = "";

    protected DefaultRESTClient(String baseUri) {
        super(baseUri);
    }

    /**
     * In debug mode this overwrites the public static BASE_URI with the dev URI and nothing
     * restores it. Later calls in the same process therefore keep the dev URI even if debug is
     * switched off.
     */
    public static DefaultRESTClient create() {
        if (GumpSDK.getSettings().isDebug){
            BASE_URI = DEV_BASE_URI;
        }
        Logger.d("DefaultRestclient","baseUri:" + BASE_URI);
        return create(BASE_URI);
    }

    public static DefaultRESTClient create(String baseUri) {

        DefaultRESTClient client = new DefaultRESTClient(baseUri);

        DEBUG = true;
        client.setRequestEntity(new RequestEntityImplString());
        client.setEntityReader(new EntityReaderImplJSON());
        client.type(MediaType.APPLICATION_FORM_URLENCODED);
        client.accept(MediaType.TEXT_JSON);
        client.acceptEncoding("gzip");
        client.header("X-SDK-VER", BuildConfig.VERSION_NAME);

        return client;
    }
    /**
     * Returns the cached token once it is non-empty. Otherwise it puts androidId and deviceId into
     * a JSON object, Base64-encodes it with NO_WRAP and caches the result. On JSONException the
     * token stays empty, an empty string is returned and the next call tries again.
     */
    public static String generateAppInfo(Context ctx) {
        if (token != null && token.length() >0){
            return token;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("androidId", Utils.getAndroidId(ctx));
            jo.put("deviceId", Utils.getDeviceId(ctx));
            token = Base64.encodeToString(jo.toString().getBytes(), Base64.NO_WRAP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }
}
