/*
 * Base fragment for the passport screens that reports usage events to a tracking endpoint. Each of
 * the three methods reads the application context on the calling thread and then starts a new
 * thread. That thread builds a JSON payload, sets the REST client to send JSON, and posts one
 * event with timestamp, app id, device id and SDK version as query parameters. The methods share
 * no state, nothing waits for or retries a post, and only the page-view method looks at the
 * response.
 */
package com.lormebex.sdk.fragment.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.rest.client.RequestEntityImplJSON;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePassportFragment extends Fragment {
    private static final String TAG = "Gump Passort in BasePassportFragment";

    /**
     * Posts a "page_view" event whose payload pairs the given page id with module "passport". The
     * fragment must be attached when this is called, because getActivity() is read on the calling
     * thread before the new thread starts.
     */
    protected void trackPage(final String pageId) {
        // The context is taken when trackPage is called, so the ping still goes out once the
        // screen is gone.
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                // A fresh client is built on every call; nothing is cached between pings.
                DefaultRESTClient client = DefaultRESTClient.create("http://pb.tracking.example");
                client.setRequestEntity(new RequestEntityImplJSON());
                JSONObject payload = new JSONObject();
                // If a put fails, the stack trace is printed and the event is still posted with
                // whatever the payload already holds.
                try {
                    payload.put("pageId", pageId);
                    payload.put("module", "passport");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The post blocks only this background thread. The timestamp is taken when the
                // request is built on that thread, not when trackPage was called.
                Response resp = client.path(Constants.statisticsModel)
                        .query("timestamp", System.currentTimeMillis())
                        .query("sdk_app_id", GumpSDK.appId)
                        .query("event", "page_view")
                        .query("payload", payload)
                        .query("device_id", Utils.getDeviceId(context))
                        .query("sdk_ver", GumpSDK.VERSION)
                        .post();
                // Only the HTTP status is logged; the response body is never read.
                Logger.d(TAG, "ping?app=sdk&stream=sce," + resp.getHttpStatus());
            }
        }.start();

    }

    /**
     * Posts a "submit" event whose payload holds only the module name. The same rule applies as in
     * trackPage: it must be called while attached, since the context is read before the thread
     * starts. The response is ignored.
     */
    protected void trackSubmit(final String module) {
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRESTClient client = DefaultRESTClient.create("http://pb.tracking.example");
                client.setRequestEntity(new RequestEntityImplJSON());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("module", module);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client.path(Constants.statisticsModel)
                        .query("timestamp", System.currentTimeMillis())
                        .query("sdk_app_id", GumpSDK.appId)
                        .query("event", "submit")
                        .query("payload", payload)
                        .query("device_id", Utils.getDeviceId(context))
                        .query("sdk_ver", GumpSDK.VERSION)
                        .post();
            }
        }.start();

    }

    /**
     * Sends the same request as trackSubmit except that the event is "submit_success"; the
     * response is likewise ignored.
     */
    protected void submitSuccess(final String module) {
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRESTClient client = DefaultRESTClient.create("http://pb.tracking.example");
                client.setRequestEntity(new RequestEntityImplJSON());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("module", module);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client.path(Constants.statisticsModel)
                        .query("timestamp", System.currentTimeMillis())
                        .query("sdk_app_id", GumpSDK.appId)
                        .query("event", "submit_success")
                        .query("payload", payload)
                        .query("device_id", Utils.getDeviceId(context))
                        .query("sdk_ver", GumpSDK.VERSION)
                        .post();
            }
        }.start();
    }

}
