/*
 * Builds the login choice screen shown inside SignContainerFragment. From it the user can log in
 * with email and password, open sign-up, play without an account, use VK or Facebook, or change a
 * password. onCreateView inflates the layout, binds the views and hides the social buttons that
 * settings disable. onActivityCreated then sets the parent's header, fills in the last username
 * and wires the click listeners, so it relies on the views bound earlier and on the parent being a
 * SignContainerFragment. Login and social actions go to the shared Passport obtained in onCreate,
 * which also gets the first chance at activity results.
 */
package com.lormebex.sdk.fragment.passport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.UICallback;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

/**
 * 登陆选择
 */
public class SignChoiceFragment extends BasePassportFragment {

  /**
   * Log tag passed to Logger.
   */
  private static final String TAG = "Gump Passport in SignChoiceFragment";

  private Button btnGumpLogin, btnGumpSignUp, btnPlay;
  private EditText etUsername, etPassword;
  private ImageView btnVK, btnFB;
  private TextView btnMod;
  /**
   * Set in onCreate, which runs before onActivityCreated, so every click listener below can use
   * it.
   */
  private Passport passport;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.i(TAG, "Feteched fbId:" + GumpSDK.FBID);
    passport = Passport.getInstance(getActivity());
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The cast assumes the parent is a SignContainerFragment and throws ClassCastException
    // otherwise.
    SignContainerFragment container = (SignContainerFragment) getParentFragment();
    // Runs again each time this screen's view is rebuilt after a pop from the back stack, so it
    // undoes the visible back button and the "signup" title that SignUpFragment sets.
    container.setBackVisibility(View.INVISIBLE);
    container.setTitle("");
    //set Page default logo
    if (GumpSDK.getSettings().isShowLogo()) {
      container.setLogoVisibility(View.VISIBLE);
      container.setLogo(ResUtil.getDrawableId(getActivity(), "logo"));
    }

    // The username is filled in only when the last login used a registered account; SignUpFragment
    // stores these same preference values after a successful sign-up.
    int lastLoginType = GumpPreference.getPreference(getActivity()).getLastPassportType();
    if (lastLoginType == GumpPreference.ACCOUNT_TYPE_REG) {
      String lastUName = GumpPreference.getPreference(getActivity()).getQuickUName();
      etUsername.setText(lastUName + "");
    }

    btnGumpLogin.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String uName = etUsername.getText().toString();
        String pwd = etPassword.getText().toString();
        // The checks run in order and stop at the first failure, showing one toast: "abc" is too
        // short, "abcd" passes length but fails the email check, and a valid email with the
        // 5-character password "12345" fails the 6 to 20 range.
        if (TextUtils.isEmpty(uName) || uName.length() < 4) {
          Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "illegal_uname_tip"),
              Toast.LENGTH_SHORT).show();
          return;
        }
        if (!Utils.checkEmail(uName)) {
          Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "invalid_email"),
              Toast.LENGTH_SHORT).show();
          return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
          Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "illegal_pwd_tip"),
              Toast.LENGTH_SHORT).show();
          return;
        }
        // Only input that passed all three checks reaches Passport, tagged as a registered-account
        // login.
        passport.doLogin(getActivity(), GumpPreference.ACCOUNT_TYPE_REG, uName, pwd);
      }
    });

    btnGumpSignUp.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Inside a nested fragment, getFragmentManager() is the parent's child manager, so this
        // back-stack entry is the one SignContainerFragment's back button pops to return here.
        getFragmentManager().beginTransaction()
            .addToBackStack("login")
            .replace(ResUtil.getId(getActivity(), "container"), new SignUpFragment())
            .commit();
      }
    });
    btnPlay.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        passport.generateFakeAccount(getActivity());
      }
    });
    btnVK.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Passes this fragment rather than the activity.
        passport.loginVK(SignChoiceFragment.this);
      }
    });
    btnFB.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A missing or expired token opens the Facebook dialog; otherwise the existing token is
        // used directly.
        if (FBAccessToken.getCurrentAccessToken() == null || FBAccessToken.getCurrentAccessToken()
            .isExpired()) {
          FacebookDialogFragment fbFragment = new FacebookDialogFragment();
          fbFragment.setRetainInstance(true);
          // The dialog is shown through the parent's own fragment manager, the one that holds
          // SignContainerFragment, not the child manager used for screen changes.
          fbFragment.show(getParentFragment().getFragmentManager(), "fb");
        } else {
          passport.loginWithFBToken(new UICallback() {
            @Override public void onNeedUIChange(boolean isNeed, Object... params) {
              // The callback can arrive after this fragment has been detached, so the activity is
              // only finished while getActivity() is non-null.
              if (isNeed && getActivity() != null) {
                getActivity().finish();
              }
            }
          });
        }
      }
    });
    btnMod.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ModPasswordFragment f = new ModPasswordFragment();
        // Set before the transaction is committed.
        f.hideTitleBar = true;
        getFragmentManager().beginTransaction()
            .addToBackStack("login")
            .replace(ResUtil.getId(getActivity(), "container"), f)
            .commit();
      }
    });
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View contentView =
        inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_sign_choice"), container,
            false);
    etUsername = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "username"));
    etPassword = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "pwd"));
    btnGumpLogin = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "gump_login"));
    btnGumpSignUp = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "gump_reg"));
    btnPlay = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "play"));
    btnVK = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "vk_login"));
    btnFB = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "fb_login"));
    btnMod = (TextView) contentView.findViewById(ResUtil.getId(getActivity(), "mod_pwd"));

    // The separator line is hidden only when both the Facebook and VK buttons are disabled, since
    // it has nothing to separate then.
    ImageView orline = (ImageView) contentView.findViewById(ResUtil.getId(getActivity(), "or_line"));

    if (!GumpSDK.getSettings().isFbEnable()) {
      btnFB.setVisibility(View.GONE);
    }
    if (!GumpSDK.getSettings().isVkEnable()) {
      btnVK.setVisibility(View.GONE);
    }
    if (!GumpSDK.getSettings().isFbEnable() && !GumpSDK.getSettings().isVkEnable()) {
      orline.setVisibility(View.GONE);
    }
    return contentView;
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Passport handles the result first; the superclass only sees results that Passport reports as
    // unhandled.
    boolean resultHandled = passport.onActivityResult(requestCode, resultCode, data);
    if (!resultHandled) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

}
