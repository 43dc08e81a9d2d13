/*
 * Base fragment for the payment screens. It turns a pay API response into an activity result and
 * then opens a web page, shows an error toast, or finishes the host activity. It also reports page
 * views and payment submits to a tracking endpoint. parseModelPayResult handles a finished pay
 * request; when the reply carries a URL it calls gotoWeb, which swaps a WebFragment into the
 * "container" view and records the swap on the back stack. Each tracking method posts one event
 * from its own new thread, with the application context read before that thread starts.
 */
package com.lormebex.sdk.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.fragment.pay.WebFragment;
import com.lormebex.sdk.rest.client.RequestEntityImplJSON;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayFragment extends Fragment {
    private static final String TAG = "Gump Payment in BasePayFragment";

    /**
     * Replaces whatever is in the "container" view with a WebFragment whose only argument is the
     * URL. The back stack entry lets Back return to the current screen. Must run while attached,
     * since it uses getFragmentManager() and getActivity().
     */
    protected void gotoWeb(String orderId, String extraInfo, String url) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        Fragment content = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.Keys.URL, url);
        content.setArguments(bundle);
        ft.replace(ResUtil.getId(getActivity(), "container"), content).commit();
    }

    /**
     * context must be an Activity, because it is cast for setResult and finish. A null result, a
     * null entity or a code other than CODE_OK shows the pay_error toast and sets no result. For
     * example, a CODE_OK reply with an empty url and bShowToast false sets RESULT_OK and then
     * finishes the activity.
     */
    protected void parseModelPayResult(Context context, Response result, String extraInfo, boolean bShowToast) {
        if (result != null) {
            // The cast requires the response entity to be a JSONObject or null.
            JSONObject jo = (JSONObject) result.getEntity();
            // optInt gives 0 when "code" is missing or not a number, so such a reply passes only
            // if CODE_OK is 0.
            if (jo != null && jo.optInt("code") == ApiService.CODE_OK) {
                // optString returns "" for a missing key, so orderId and url are never null, and
                // an absent url takes the no-URL branch.
                String orderId = jo.optString(Constants.Keys.OID);
                String url = jo.optString(Constants.Keys.URL);

                Intent data = new Intent();
                data.putExtra(Constants.Keys.CODE, ApiService.CODE_OK);
                data.putExtra(Constants.Keys.MSG, jo.optString(Constants.Keys.MSG));
                data.putExtra(Constants.Keys.ORDERID, orderId);
                data.putExtra(Constants.Keys.EXTRAINFO, extraInfo);
                ((Activity) context).setResult(Activity.RESULT_OK, data);

                if (!TextUtils.isEmpty(url)) {
                    // On the URL path, the code extra in this Intent is overwritten from CODE_OK
                    // to -3.
                    data.putExtra(Constants.Keys.CODE, -3);
                    // to web view
                    gotoWeb(orderId, extraInfo, url);
                } else {
                    // With no URL, bShowToast chooses between showing the pay_error text and
                    // finishing the activity with the result set above.
                    if (bShowToast) {
                        // show pay error
                        Toast.makeText(
                                context,
                                ResUtil.getString(context, "pay_error"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // finish
                        ((Activity) context).finish();
                    }
                }

            } else {
                // The entity is missing or its code is not OK: only a toast is shown, no result is
                // set, and the activity stays open.
                Toast.makeText(context,
                        ResUtil.getString(context, "pay_error"),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context,
                    ResUtil.getString(context, "pay_error"),
                    Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Posts a "page_view" event with the sub-paygate id as pageId and module "pay". It uses the
     * same new-thread pattern as the other tracking method, and logs the post's HTTP status.
     */
    protected void trackPage(final String subpaygateId) {
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRESTClient client = DefaultRESTClient.create("http://pb.tracking.example");
                client.setRequestEntity(new RequestEntityImplJSON());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("pageId", subpaygateId);
                    payload.put("module", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Response resp = client.path(Constants.statisticsModel)
                        .query("timestamp", System.currentTimeMillis())
                        .query("sdk_app_id", GumpSDK.appId)
                        .query("event", "page_view")
                        .query("payload", payload)
                        .query("device_id", Utils.getDeviceId(context))
                        .post();
                Logger.d(TAG, "ping?app=sdk&stream=sce," + resp.getHttpStatus());
            }
        }.start();

    }

    /**
     * Takes the application context when called, so the ping still goes out once the screen is
     * gone, and reads the device id from it. Event "submit_pay", and the payload carries only
     * paygateId.
     */
    protected void submitPayment(final String subPaygateId) {
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                DefaultRESTClient client = DefaultRESTClient.create("http://pb.tracking.example");
                client.setRequestEntity(new RequestEntityImplJSON());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("paygateId", subPaygateId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client.path(Constants.statisticsModel)
                        .query("timestamp", System.currentTimeMillis())
                        .query("sdk_app_id", GumpSDK.appId)
                        .query("event", "submit_pay")
                        .query("payload", payload)
                        .query("device_id", Utils.getDeviceId(context))
                        .post();
            }
        }.start();
    }
}
