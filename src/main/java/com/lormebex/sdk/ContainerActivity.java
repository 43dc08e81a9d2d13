/*
 * Hosts the login flow. On creation it fixes the orientation from SDK settings. It then shows a
 * login-progress dialog when an account type arrives as action_type, or adds the sign-in choice
 * fragment when none does. The back key first unwinds the fragment back stack. It reports
 * onLoginCanceled to GumpSDK.USER_STATE_LISTENER only once that stack is empty.
 */
package com.lormebex.sdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.lormebex.sdk.fragment.passport.FacebookDialogFragment;
import com.lormebex.sdk.fragment.passport.LogingDialogFragment;
import com.lormebex.sdk.fragment.passport.SignContainerFragment;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;

public class ContainerActivity extends FragmentActivity {

    private static final String TAG = "Gump Passport in ContainerActivity";
    public static final String INTENT_DATA_KEY_UID = "userId";
    public static final String INTENT_DATA_KEY_ACCOUNTTYPE = "accountType";
    public static final String INTENT_DATA_KEY_SESSIONKEY = "sessionKey";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape when isScreenLandscape is set, portrait otherwise; no sensor-driven
        // orientation is chosen.
        setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // -1 means no account type was passed; a value such as GumpPreference.ACCOUNT_TYPE_FB_WEB
        // (7) goes to the direct login dialog instead of the choice screen.
        int actionType=getIntent().getIntExtra("action_type",-1);
        setContentView(ResUtil.getLayoutId(this,"login_container"));
        Logger.d(TAG,"Last login Type="+ actionType);
        if(actionType!=-1){
           showLogingView(actionType);
        }else {
           showLoginChoice(actionType);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the back stack has entries, back pops one fragment and consumes the key, so
            // the cancellation below is not reached.
            if (getSupportFragmentManager().getBackStackEntryCount()>0) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
        }
        // Only leaving the login screen counts as a cancellation
        if (keyCode == KeyEvent.KEYCODE_BACK && null!=GumpSDK.USER_STATE_LISTENER){
            GumpSDK.USER_STATE_LISTENER.onLoginCanceled();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The actionType argument is not read. Looking up the tag first avoids adding a second
     * SignContainerFragment when the fragment manager already holds one, for example one restored
     * after recreation.
     */
    private void showLoginChoice(int actionType) {
       Fragment signContainer= getSupportFragmentManager().findFragmentByTag(SignContainerFragment.FRAGMENT_TAG);
       if(signContainer==null){
           SignContainerFragment signContainerFragment = new SignContainerFragment();
           getSupportFragmentManager().beginTransaction().add(ResUtil.getId(this, "login_root"), signContainerFragment, SignContainerFragment.FRAGMENT_TAG).commit();
       }
    }
    private void showLogingView(int actionType) {
        // An FB_WEB type with a missing or expired current token shows FacebookDialogFragment to
        // get a new token. Any other type, or FB_WEB with a live token, shows LogingDialogFragment
        // with the type under the argument key actionType.
        if (actionType==GumpPreference.ACCOUNT_TYPE_FB_WEB&&(FBAccessToken.getCurrentAccessToken()==null||FBAccessToken.getCurrentAccessToken().isExpired())){
            FacebookDialogFragment fbDialogFragment = new FacebookDialogFragment();
            fbDialogFragment.show(getSupportFragmentManager(), "fb_token_refresh");
        }else {
            LogingDialogFragment logingDialogFragment = new LogingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("actionType", actionType);
            logingDialogFragment.setArguments(bundle);
            logingDialogFragment.show(getSupportFragmentManager(), "loging");
        }
    }


}
