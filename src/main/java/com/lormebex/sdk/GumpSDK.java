package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.gump.lib.client.image.ImageFetcher;
import com.lormebex.sdk.Constants.Keys;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.callback.ResultCallback;
import com.lormebex.sdk.passport.fb.AccessTokenManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FBLoginHandler;
import com.lormebex.sdk.pay.GooglePayHelper;
import com.lormebex.sdk.rest.client.RequestEntityImplJSON;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * The GumpSDK class provide user management functions such as login, logout,
 * and interaction functions such as payment
 * 
 */
public class GumpSDK {
    private static final String TAG = "GumpSDK";

    public static String appId;
    
    public static String appKey;
    
    public static String uid;

    public static String channelId = "1000";
    
    public static String FBID;
    
    public static int VKID;
    
    private static Context applicationContext;

    /**
     * GUMP SDK VERSION.
     */
    public static final String VERSION = "4.1.5";

    /**
     * GUMP SDK VERSION CODE.
     */
    public static final int VERSIONCODE = 37;

    private final static SDKSettings currentConfig = new SDKSettings();

	public static void init(Context ctx, final String appId, final String appKey,
			final String channelId, final InitializeCallback callback) {
		Logger.i(TAG, "GumpSDK " + VERSION + " initializing...");
		Logger.i(TAG, "appId=" + appId);
		GumpSDK.appId = appId;
		GumpSDK.appKey = appKey;
		GumpSDK.channelId = channelId;
		GumpSDK.applicationContext = ctx.getApplicationContext();
		GumpPreference.getPreference(ctx).setAppId(appId);
		// 开启推送服务
        Intent intent = new Intent(ctx, PushService.class);
        ctx.startService(intent);
		AccessTokenManager.getInstance().loadCurrentAccessToken();
		new AsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				DefaultRESTClient client = DefaultRESTClient
						.create();
				return client.path(Constants.MODEL_FB_PARAM)
						.query(Keys.APPID, appId)
						.query(Keys.APPKEY, appKey)
						.query("isAndroid", 1)
						.post();
			}
			

			@Override
			protected void onPostExecute(Response o) {
				JSONObject root = (JSONObject) o.getEntity();
				Logger.d(TAG, "Init sdk result:"+o.getDebug());
				if (root != null) {
					int code = root.optInt(Keys.CODE);
					if (code == ApiService.CODE_OK) {
						JSONObject data = root.optJSONObject("data");
                        GumpSDK.FBID = data.optString("fbId");
                        GumpSDK.VKID = data.optInt("vkId");
                        //facebook 清除不同应用，用户之前的登录信息
                        if (FBAccessToken.getCurrentAccessToken() != null && 
                            !FBID.equals(FBAccessToken.getCurrentAccessToken().getApplicationId())) {
                            FBAccessToken.setCurrentAccessToken(null);}
						if (callback != null) {
							callback.initComplete(CODE.OK);
						}
					} else {
						if (callback != null) {
							callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
						}
					}
				} else {
					if (callback != null) {
						callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
					}
				}
				super.onPostExecute(o);
			}
		}.execute();

	}

    public static void init(Context ctx, final String appId, final String appKey,
            final InitializeCallback callback) {
        init(ctx,appId,appKey,"1000", callback);
    }
    
    public static Context getApplicationContext(){
    	return applicationContext;
    }
    
    @SuppressWarnings("unused")
	private static void trackActive(final Context ctx){
    	new Thread() {
        	@Override
    		public void run() {
    			DefaultRESTClient client = DefaultRESTClient.create("http://ad.sdkvendor.example");
    			client.setRequestEntity(new RequestEntityImplJSON());
    			Response resp = client.path(Constants.statisticsActive)
    					.query("timestamp", System.currentTimeMillis())
    					.query("sdk_app_id", GumpSDK.appId)
    					.query("event", "active")
    					.query("device_id", Utils.getDeviceId(ctx))
    					.query("sdk_ver", GumpSDK.VERSION)
    					.post();
    			Logger.d("basepay", "/v1/record_active.do,"+resp.getHttpStatus());
    		}
        }.start();
    }

    /**
     * Get the current SDK version code.
     * 
     * @return SDK version in string format.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Get the current sdk settings instance.
     * 
     * @return SDK settings for setting the sdk layout.
     */
    public static SDKSettings getSettings() {
        return currentConfig;
    }

    /**
     * This is the error code returns from success or failure callbacks. User
     * should handle them carefully.
     * 
     */
    public final static class CODE {
        public static final int OK = 0;
        public static final int ERR_LOGIN_FAILED = 100;
        public static final int ERR_LOGIN_CANCELED = 110;
        public static final int ERR_FETCH_INIT_PARAMS = 130;
    }

    /**
     * Whenever the user state changed, such as logged, logged out, the listener
     * would be called. User has to setup this listener after initialized the
     * SDK.
     */
    public static LoginStateListener USER_STATE_LISTENER = null;
    
    /**
     * Whenever the a payment completed, such as paid success, failure,canceled, the listener
     * would be called. By default, this listener is set in SDK when user do a payment.
     */
    public static PurchaseCallback PURCHASE_LISTENER = null;
    
    /**
     * Set the listener of user state for handle the state changed.
     */
    public static void setUserStateListener(LoginStateListener listener) {
        USER_STATE_LISTENER = listener;
    }
    /**
     * 调用登录窗口
     * @param act 启动登录窗口所依赖的Activity
     * @param actionType login type
     */
    private static void login(Activity act,int actionType){
        Intent intent = new Intent(act, ContainerActivity.class);
        intent.putExtra("action_type", actionType);
        act.startActivity(intent);
    }

    /**
     * Start user login activity.
     * 
     * @param act
     *            Activity used to initiate the login activity.
     */
    public static void start(Activity act) {
        if(GumpPreference.getPreference(act).isShowExchange()){
            startExchangeWin(act);
        }else{
            int loginType = GumpPreference.getPreference(act).getAutoLoginType();
            login(act,loginType);
            
        }
    }
    /**
     * 启动调转窗口，如果逻辑不成功跳起登录框
    * @param act 
     */
    private static void startExchangeWin(final Activity act){
        new ProgressAsyncTask<String[]>(act){

            @Override
            protected String[] doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create("http://ad.sdkvendor.example");
                Response res = client.path(Constants.MODEL_EXCHANGE).query(Keys.APPID, appId)
                        .post();
                try {
                    Logger.d("Gump Exchange", "" + res.getDebug());
                    JSONObject root = (JSONObject) res.getEntity();
                    if (root != null) {
                        int code = root.optInt("code");
                        if (code == ApiService.CODE_OK) {
                            String downloadUrl = root.optJSONObject("data")
                                    .optJSONObject("app")
                                    .optString("downloadUrl");
                            String picUrl = root.optJSONObject("data")
                                    .optJSONObject("app")
                                    .optString("picUrl");
                            if(!TextUtils.isEmpty(picUrl)&&!TextUtils.isEmpty(downloadUrl)){
                               File file = ImageFetcher.downloadBitmap(act, picUrl);
                               return new String[] {file.getAbsolutePath(),downloadUrl};
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String[] result) {
                if(result!=null){
                    ExchangeWindow.receiveAct = act;
                    Intent intent = new Intent(act,ExchangeWindow.class);
                    intent.putExtra("bitmap", result[0]);
                    intent.putExtra("downUrl",result[1]);
                    act.startActivity(intent);
                }else{
                    int loginType = GumpPreference.getPreference(act).getAutoLoginType();
                    login(act,loginType);
                    
                }
                super.onPostExecute(result);
            }
            
        }.executeIfNetOk();
    }
    /**
     * 注销，可在个人中心或者重新封装一个自定义注销方法
     * @param act
     */
    public static void logout(Activity act){
        GumpPreference.getPreference(act).setAutoLoginType(-1);
        if (GumpPreference.getPreference(act).getLastPassportType() == GumpPreference.ACCOUNT_TYPE_FB_WEB){
            FBLoginHandler.logout(act);
        }
        if (USER_STATE_LISTENER!=null){
            USER_STATE_LISTENER.onLogout();
        }
    }
    
    /**
     * Call this method to pay... Please take care about the parameters, make
     * sure you has pass right information.
     * 
     * @param activity activity used to start the payment
     * @param payParams The bundle must contain the parameters: Keys.SERVERID, Keys.ROLEID,
     * Keys.PRODUCT, Keys.EXTRAINFO, Keys.SESSION_KEY, Keys.AMOUNT
     * @param uid user id passed to the payment page
     * @param callback Implement this to handle the payment result
     */
    public static void pay(Activity activity, Bundle payParams, String uid, PurchaseCallback callback){
    	GumpSDK.uid = uid;
    	pay(activity, payParams, callback);
    }
    
    /**
     * Call this method to pay... Please take care about the parameters, make
     * sure you has pass right information.
     * 
     * @param activity
     *            activity used to start the payment
     * @param payParams
     *            The bundle must contain the parameters: Keys.SERVERID, Keys.ROLEID,
     * 			  Keys.PRODUCT, Keys.EXTRAINFO, Keys.SESSION_KEY, Keys.AMOUNT
     * @param callback
     *            Implement this to handle the payment result
     */
    public static void pay(Activity activity, Bundle payParams, PurchaseCallback callback) {
        PURCHASE_LISTENER = callback;
        GumpPreference.getPreference(activity).getAutoLoginType();
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(Keys.PAYINFO, payParams);
        activity.startActivity(intent);
    }
    /**
     * 调用内购
     * @param act
     * @param payInfo
     * @param callback
     */
    public static void iap(final Activity act, final Bundle payInfo, final PurchaseCallback callback){
        new ProgressAsyncTask<Response>(act) {

            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();
                return client
                        .path(Constants.MODEL_GP_KEY)
                        .query(Keys.APPID, appId)
                        .query(Keys.APPKEY, appKey)
                        .query(Keys.CHANNELID, channelId)
                        .post();
            }

            @Override
            protected void onPostExecute(Response response) {
             
                super.onPostExecute(response);
                JSONObject root = (JSONObject) response.getEntity();
                if (root != null) {
                    int code = root.optInt(Keys.CODE);
                    if (code == ApiService.CODE_OK) {
                        JSONObject data = root.optJSONObject("data");
                        String gpPubKey = data.optString("google");
                        GooglePayHelper google = new GooglePayHelper(act, gpPubKey, payInfo);
                        google.setCallback(callback);
                        google.setupIAB();
                    } else if (callback != null) {
                        callback.onPurchaseError(-1, "Can't fetch the google pubkey from gump.");
                    }
                    
                }else{
                     if (callback != null){
                         callback.onPurchaseError(-1, "Can't fetch the google pubkey from gump.");
                     }
                }
            }
            
        }.executeIfNetOk();
    }
    
    /**
     * 检查是否主动显示游戏内容
     * @param context
     */
    public static void checkRisk(final Context context, final ResultCallback callback){
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();
                try {
                    String gameVer = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                    return client.path(Constants.MODEL_CHECK_RISK)
                            .query(Keys.APPID, appId)
                            .query(Keys.DEVICE_ID, Utils.getDeviceId(context))
                            .query(Keys.CHANNELID, channelId)
                            .query(Keys.PACKAGE_NAME, context.getPackageName())
                            .query(Keys.GAME_VER, gameVer)
                            .query(Keys.OS, Build.VERSION.RELEASE+"/"+Build.MODEL)
                            .query(Keys.FROM, "android")
                            .post();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
                
            }
            
            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if(response!=null){
                    JSONObject root = (JSONObject) response.getEntity();
                    Logger.d(TAG, "/content_display_switch.do==>"+root);
                    boolean result = root != null && root.optBoolean("data", false);
                    if(callback!=null)callback.onResult(result);
                }
            }
        }.execute();
    }
    
}
