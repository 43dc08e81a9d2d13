/*
 * Coordinates account login as a process-wide singleton that remembers the last Activity passed to
 * getInstance. Logins use stored credentials, quick accounts tied to the device id, a user name
 * and password, an FB access token, or the VK bridge, and they start from dispatchLogin or the
 * public methods. REST calls run in doInBackground, and their results are handled in
 * onPostExecute. A successful login sets GumpSDK.uid, reports a GumpUser to
 * GumpSDK.USER_STATE_LISTENER when one is set and finishes the Activity, while failures show a
 * toast and may notify a UICallback. getInstance must run before any other member, because the
 * constructor and the static helpers read currentActivity and the singleton.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ProgressAsyncTask;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.bridge.FBLoginBridge;
import com.lormebex.sdk.bridge.VKLoginBridge;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.fb.FBLoginHandler;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

import org.json.JSONObject;

public class Passport {

    private static final String TAG = "Gump Passport in Passport";

    /**
     * Created lazily by getInstance and never reset. currentActivity is replaced on every
     * getInstance call, so it is always the most recently passed Activity.
     */
    private static Passport passport = null;
    private static Activity currentActivity;

    /**
     * Bound to the main looper of the Activity that was current when the singleton was built.
     */
    private Handler handler;

    private FBLoginHandler fbLoginHandler;
    private VKLoginBridge vkBridge;

    /**
     * Time of the latest dispatchLogin call in epoch milliseconds, which calculateDelay measures
     * from.
     */
    private long startAutoLogin;

    /**
     * Requires getInstance to have been called first, since it reads the singleton directly.
     * Passing true asks the VK bridge to stop its auto login, whereas dispatchLogin passes false.
     */
    public static void interruptAutoLogin() {
        if (passport.vkBridge != null) {
            passport.vkBridge.interruptAutoLogin(true);
        }
    }

    /**
     * Each call updates the shared Activity and, when a VK bridge exists, refreshes its context.
     * That way the bridge works with the caller's Activity even though the singleton is built only
     * once.
     */
    public static Passport getInstance(Activity activity) {
        currentActivity = activity;
        Logger.d(TAG, "activity=" + activity);
        if (passport == null) {
            passport = new Passport();
        }
        if (passport.vkBridge != null) {
            passport.vkBridge.refreshContext(currentActivity);
        }
        return passport;
    }


    /**
     * Reads currentActivity, which getInstance sets before calling this. The FB handler and the VK
     * bridge are built only when the SDK settings enable them, so either may stay null, and each
     * use of them checks for that.
     */
    private Passport() {
        handler = new Handler(currentActivity.getMainLooper());

        if (GumpSDK.getSettings().isFbEnable()) {
            fbLoginHandler = new FBLoginHandler(currentActivity);
        }

        if (GumpSDK.getSettings().isVkEnable()) {
            vkBridge = createVKBridge();
            if (vkBridge != null) {
                vkBridge.init(currentActivity);
            }
        }

    }

    /**
     * Loads the VK implementation class by reflection. If the class is missing or cannot be
     * instantiated, the stack trace is printed and null is returned, which leaves VK login
     * disabled.
     */
    private VKLoginBridge createVKBridge() {
        VKLoginBridge bridge = null;
        try {
            bridge = (VKLoginBridge) Class.forName("com.lormebex.sdk.bridge.impl.VKLoginBridgeImpl").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bridge;
    }

    /**
     * Same reflective loading as createVKBridge, for the FB bridge class, returning null when the
     * class cannot be created.
     */
    private FBLoginBridge createFBBridge() {
        FBLoginBridge bridge = null;
        try {
            bridge = (FBLoginBridge) Class.forName("com.lormebex.sdk.bridge.impl.FBLoginBridgeImpl").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bridge;
    }

    /**
     * Routes a login by stored account type. For example, ACCOUNT_TYPE_QUICK_REG calls doFakeLogin
     * with showProgress false, so a failure is reported to callback, and the two FB types share
     * the token login. A type that matches no case does nothing, and callback is then never
     * called.
     */
    public void dispatchLogin(Fragment fragment, int type, UICallback callback) {
        startAutoLogin = System.currentTimeMillis();
        Logger.d(TAG, "dispatchLogin type=" + type);
        // Clears any earlier interruption, so the VK bridge may auto-login again.
        if (vkBridge != null) {
            vkBridge.interruptAutoLogin(false);
        }
        switch (type) {
            case GumpPreference.ACCOUNT_TYPE_REG:
                doAutoLogin(fragment.getActivity(), callback);
                break;
            case GumpPreference.ACCOUNT_TYPE_QUICK_REG:
                doFakeLogin(fragment.getActivity(), false, callback);
                break;
            case GumpPreference.ACCOUNT_TYPE_FB:
            case GumpPreference.ACCOUNT_TYPE_FB_WEB:
                loginWithFBToken(callback);
                break;
            case GumpPreference.ACCOUNT_TYPE_VK:
                if(vkBridge != null) {
                    vkBridge.login(fragment, false);
                }
                break;
        }
    }

    /**
     * Registers a new quick account for this device, saves its name and password as the stored
     * credentials and the auto-login type, then logs in with them at once. That login is started
     * with showProgress true and a null callback, so its failures only show a toast.
     */
    public void generateFakeAccount(final Activity activity) {
        final ProgressAsyncTask<Response> generateTask = new ProgressAsyncTask<Response>(activity) {

            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();
                // Sends the device id, app id and app key. The new account's name and password
                // come back in the response and are read as nick and passwd.
                return client.path(Constants.MODEL_QUICK_REG)
                        .query(Constants.Keys.DEVICE_ID, Utils.getDeviceId(activity))
                        .query(Constants.Keys.APPID, GumpSDK.appId)
                        .query(Constants.Keys.APPKEY, GumpSDK.appKey)
                        .post();
            }

            @Override
            protected void onPostExecute(Response result) {
                super.onPostExecute(result);
                Logger.i(TAG, "/quick/reg.do response:" + result.getDebug());

                // A null from ApiService.parse is treated as a failed registration, and nothing is
                // saved in that case.
                JSONObject root = (JSONObject) result.getEntity();
                UserInfo user = ApiService.parse(root);
                if (user != null) {
                    GumpPreference.getPreference(activity).setAutoLoginType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
                    GumpPreference.getPreference(activity).setLastPassportType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
                    GumpPreference.getPreference(activity).setQuickUName(user.nick);
                    GumpPreference.getPreference(activity).setQuickPwd(user.passwd);
                    doFakeLogin(activity, true, null);
                } else {
                    Toast.makeText(activity, ResUtil.getString(activity,"gen_quick_acc_err"), Toast.LENGTH_SHORT).show();
                }
            }
        };

        generateTask.executeIfNetOk();
    }

    /**
     * Logs in a quick account using the device id and the stored quick password. showProgress also
     * decides how failure is reported: when false, as on the dispatchLogin path, the callback is
     * told to refresh the UI; when true, only the toast appears.
     */
    private AsyncTask doFakeLogin(final Activity activity, final boolean showProgress, final UICallback callback) {
        final ProgressAsyncTask<Response> fakeLoginTask = new ProgressAsyncTask<Response>(activity, showProgress) {

            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();

                String passwd = GumpPreference.getPreference(activity).getQuickPwd();
                return client.path(Constants.MODEL_QUICK_LOGIN)
                        .query(Constants.Keys.DEVICE_ID, Utils.getDeviceId(activity))
                        .query(Constants.Keys.APPID, GumpSDK.appId)
                        .query(Constants.Keys.PWD, passwd)
                        .post();
            }

            @Override
            protected void onPostExecute(Response result) {
                super.onPostExecute(result);
                // A null response is reported with the extra value 1, while a parsed response
                // without a user passes no extra values to the callback.
                if (result != null) {
                    Logger.i(TAG, "/quick/login.do response:" + result.getDebug());
                    JSONObject root = (JSONObject) result.getEntity();
                    UserInfo user = ApiService.parse(root);
                    if (user != null) {//开始登陆
                        // The global uid is set before the listener runs, so listener code already
                        // sees it.
                        GumpSDK.uid = user.userId;
                        if (GumpSDK.USER_STATE_LISTENER != null) {
                            GumpUser gpUser = new GumpUser();
                            gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
                            gpUser.setSessionKey(user.sessionKey);
                            gpUser.setUid(user.userId);
                            GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
                        }
                        // On success the Activity is finished, while on every failure branch it
                        // stays open.
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        Toast.makeText(activity, ResUtil.getString(activity,"quick_login_err"), Toast.LENGTH_SHORT).show();
                        if (!showProgress && callback != null) {
                            callback.onNeedUIChange(true);
                        }
                    }

                } else {
                    Toast.makeText(activity,ResUtil.getString(activity, "quick_login_err"), Toast.LENGTH_SHORT).show();
                    if (!showProgress && callback != null) {
                        callback.onNeedUIChange(true, 1);
                    }
                }
            }
        };

        fakeLoginTask.executeIfNetOk();
        return fakeLoginTask;
    }

    /**
     * Silent login with the stored name and password against the same endpoint as doLogin, run as
     * a plain AsyncTask rather than a ProgressAsyncTask. Each failure branch that is reached shows
     * a toast and calls callback with true.
     */
    private AsyncTask doAutoLogin(final Activity activity, final UICallback callback) {
        AsyncTask<Void, Void, Response> loginTask = new AsyncTask<Void, Void, Response>() {

            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();
                String uName = GumpPreference.getPreference(activity).getQuickUName();
                String pwd = GumpPreference.getPreference(activity).getQuickPwd();
                return client.path(Constants.MODEL_LOGIN)
                        .query(Constants.Keys.DEVICE_ID, Utils.getDeviceId(activity))
                        .query(Constants.Keys.APPID, GumpSDK.appId)
                        .query(Constants.Keys.APPKEY, GumpSDK.appKey)
                        .query(Constants.Keys.EMAIL, uName)
                        .query(Constants.Keys.PWD, pwd)
                        .post();
            }

            @Override
            protected void onPostExecute(Response result) {
                super.onPostExecute(result);
                if (result != null) {
                    Logger.i(TAG, "/gump/login.do response:" + result.getDebug());
                    JSONObject root = (JSONObject) result.getEntity();
                    if (root != null) {
                        // optInt gives 0 for a missing or non-numeric code. Any code other than
                        // the three handled falls through to the generic login_fail branch.
                        int code = root.optInt("code");
                        if (code == ApiService.CODE_OK) {
                            UserInfo user = ApiService.parse(root);
                            if (user != null) {
                                GumpSDK.uid = user.userId;
                                if (GumpSDK.USER_STATE_LISTENER != null) {
                                    GumpUser gpUser = new GumpUser();
                                    gpUser.setUid(user.userId);
                                    gpUser.setSessionKey(user.sessionKey);
                                    gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
                                    GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
                                }
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        } else if (code == ApiService.CODE_INVALID_PWD) {
                            Toast.makeText(activity, ResUtil.getString(activity,"illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onNeedUIChange(true);
                            }
                        } else if (code == ApiService.CODE_USER_NOT_EXIST) {
                            Toast.makeText(activity, ResUtil.getString(activity,"illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onNeedUIChange(true);
                            }
                        } else {
                            Toast.makeText(activity, ResUtil.getString(activity,"login_fail"), Toast.LENGTH_SHORT).show();
                            Logger.debugToast(activity, "response:" + result.getEntity());
                            if (callback != null) {
                                callback.onNeedUIChange(true);
                            }
                        }
                    }
                } else {
                    Toast.makeText(activity, ResUtil.getString(activity,"login_fail"), Toast.LENGTH_SHORT).show();
                    Logger.debugToast(activity, "服务器无返回数据！！");
                    if (callback != null) {
                        callback.onNeedUIChange(true);
                    }
                }

            }
        };
        // executeOnExecutor exists only from HONEYCOMB on, where the shared ProgressAsyncTask pool
        // is used; older devices fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loginTask.executeOnExecutor(ProgressAsyncTask.threadPool);
        } else {
            loginTask.execute();
        }

        return loginTask;
    }

    /**
     * Interactive login with user-entered credentials, where type is sent as platformId. Type,
     * name and password are saved only on success, and doAutoLogin later reads the saved name and
     * password.
     */
    public AsyncTask doLogin(final Activity activity, final int type, final String uName, final String pwd) {
        final ProgressAsyncTask<Response> loginTask = new ProgressAsyncTask<Response>(activity) {
            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();
                return client.path(Constants.MODEL_LOGIN)
                        .query(Constants.Keys.DEVICE_ID, Utils.getDeviceId(activity))
                        .query(Constants.Keys.APPID, GumpSDK.appId)
                        .query(Constants.Keys.APPKEY, GumpSDK.appKey)
                        .query(Constants.Keys.EMAIL, uName)
                        .query(Constants.Keys.PWD, pwd)
                        .query("platformId", type)
                        .post();
            }

            @Override
            protected void onPostExecute(Response result) {
                super.onPostExecute(result);

                Logger.i(TAG, "/gump/login.do response:" + result.getDebug());
                JSONObject root = (JSONObject) result.getEntity();
                if (root != null) {
                    int code = root.optInt("code");
                    if (code == ApiService.CODE_OK) {
                        UserInfo user = ApiService.parse(root);
                        if (user != null) {
                            // Saving uses the type that was passed in, while the GumpUser below
                            // always reports ACCOUNT_TYPE_REG.
                            GumpPreference.getPreference(activity).setAutoLoginType(type);
                            GumpPreference.getPreference(activity).setLastPassportType(type);
                            GumpPreference.getPreference(activity).setQuickUName(uName);
                            GumpPreference.getPreference(activity).setQuickPwd(pwd);
                            GumpSDK.uid = user.userId;
                            if (GumpSDK.USER_STATE_LISTENER != null) {
                                GumpUser gpUser = new GumpUser();
                                gpUser.setUid(user.userId);
                                gpUser.setSessionKey(user.sessionKey);
                                gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
                                GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
                            }
                            activity.finish();
                        }
                    } else if (code == ApiService.CODE_INVALID_PWD) {
                        Toast.makeText(activity, ResUtil.getString(activity,"illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
                    } else if (code == ApiService.CODE_USER_NOT_EXIST) {
                        Toast.makeText(activity, ResUtil.getString(activity,"illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, ResUtil.getString(activity,"login_fail"), Toast.LENGTH_SHORT).show();
                        Logger.debugToast(activity, "response:" + result.getEntity());
                    }
                }

            }
        };

        loginTask.executeIfNetOk();
        return loginTask;
    }

    /**
     * Changes a password, sending the old one along with the new one, with the progress flag set
     * to true. The callback fires only on CODE_OK. Unlike the login tasks, super.onPostExecute is
     * called after the result has been handled.
     */
    public AsyncTask modPassword(final Activity act, final String user, final String oldPwd, final String newPwd, final UICallback callback) {

        final ProgressAsyncTask<Response> task = new ProgressAsyncTask<Response>(act, true) {

            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();

                return client.path(Constants.MODEL_MOD_PWD)
                        .query(Constants.Keys.APPID, GumpSDK.appId)
                        .query(Constants.Keys.APPKEY, GumpSDK.appKey)
                        .query(Constants.Keys.EMAIL, user)
                        .query(Constants.Keys.OLD_PWD, oldPwd)
                        .query(Constants.Keys.NEW_PWD, newPwd)
                        .post();
            }

            @Override
            protected void onPostExecute(Response result) {

                JSONObject root = (JSONObject) result.getEntity();
                if (root != null) {
                    int code = root.optInt("code");
                    // Each known code shows its own message, and any other code shows cant_change.
                    switch (code) {
                        case ApiService.CODE_OK:
                            Toast.makeText(act, ResUtil.getString(act,"mod_pwd_success"), Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onNeedUIChange(true);
                            }
                            break;
                        case ApiService.CODE_INVALID_PWD:
                            Toast.makeText(act, ResUtil.getString(act,"illegal_pwd_invalid"), Toast.LENGTH_SHORT).show();
                            break;
                        case ApiService.CODE_USER_NOT_EXIST:
                            Toast.makeText(act, ResUtil.getString(act,"illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(act, ResUtil.getString(act,"cant_change"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                super.onPostExecute(result);
            }
        };

        task.executeOnExecutor(ProgressAsyncTask.threadPool);

        return task;
    }


    /**
     * Asks the server to reset the password for email without sending any old password. On CODE_OK
     * the mail_sent_success message is shown and the callback fires, and there is no
     * invalid-password branch here.
     */
    public AsyncTask resetPwd(final Activity act, final String email, final String newPwd, final UICallback callback) {

        final ProgressAsyncTask<Response> task = new ProgressAsyncTask<Response>(act, true) {

            @Override
            protected Response doInBackground(Void... params) {
                DefaultRESTClient client = DefaultRESTClient.create();

                return client.path(Constants.MODEL_RESET_PWD)
                        .query(Constants.Keys.APPID, GumpSDK.appId)
                        .query(Constants.Keys.EMAIL, email)
                        .query(Constants.Keys.NEW_PWD, newPwd)
                        .post();
            }

            @Override
            protected void onPostExecute(Response result) {

                JSONObject root = (JSONObject) result.getEntity();
                if (root != null) {
                    int code = root.optInt("code");
                    if (code == ApiService.CODE_OK) {
                        Toast.makeText(act, ResUtil.getString(act,"mail_sent_success"), Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onNeedUIChange(true);
                        }
                    } else if (code == ApiService.CODE_USER_NOT_EXIST) {
                        Toast.makeText(act, ResUtil.getString(act,"illegal_user_not_exist"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(act, ResUtil.getString(act,"cant_change"), Toast.LENGTH_SHORT).show();
                    }
                }
                super.onPostExecute(result);
            }
        };

        task.executeOnExecutor(ProgressAsyncTask.threadPool);

        return task;
    }


    /**
     * Does nothing when FB login is disabled in settings, because fbLoginHandler is then null, and
     * callback is never called in that case. Otherwise the current FB token is passed on, and
     * callback gets true whenever the handler reports onFinished.
     */
    public void loginWithFBToken(final UICallback callback) {
        if (fbLoginHandler != null) {
            fbLoginHandler.loginGumpWithFBAccessToken(FBAccessToken.getCurrentAccessToken().getToken(), new FBLoginHandler.HandleCallback() {
                @Override
                public void onFinished() {
                    if (callback != null) {
                        callback.onNeedUIChange(true);
                    }
                }
            });
        }
    }

    /**
     * Starts the VK login with true as the second argument, while dispatchLogin starts it with
     * false.
     */
    public void loginVK(Fragment fragment) {
        if (vkBridge != null) {
            vkBridge.login(fragment, true);
        }
    }

    /**
     * Passes activity results on to the VK bridge. Returns false when VK is disabled or when the
     * bridge did not handle the request.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (vkBridge != null) {
            handled = vkBridge.handleActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    /**
     * Time still needed to reach 3000 ms since dispatchLogin, clamped at zero. For example, 1200
     * ms elapsed gives 1800, and 4500 ms elapsed gives -1500, which is returned as 0.
     */
    private long calculateDelay() {
        long elapse = System.currentTimeMillis() - startAutoLogin;
        long delay = 3000 - elapse;
        delay = delay < 0 ? 0 : delay;
        return delay;
    }
}
