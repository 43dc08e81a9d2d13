/*
 * Handles account registration. doSign checks the email and password, then posts a registration
 * request. On success it saves the credentials and calls doLogin with the same email and password,
 * which tells the SDK's user-state listener about the login and closes the activity.
 * onActivityCreated changes the parent's header and fills in the email from device accounts, using
 * a picker when there is more than one. Both requests run in a ProgressAsyncTask whose background
 * step returns null when there is no device id, and onPostExecute then does nothing.
 */
package com.lormebex.sdk.fragment.passport;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.Constants;
import com.lormebex.sdk.DefaultRESTClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ProgressAsyncTask;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.UserInfo;
import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.rest.client.Response;
import com.lormebex.sdk.service.ApiService;
import com.lormebex.sdk.utils.Logger;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class SignUpFragment extends BasePassportFragment {

  private static final String TAG = "SignUpFragment";

  private EditText etUserName, etPasswd;
  private Button btnSign;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View contentView =
        inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_signup"), container, false);
    etUserName = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "username"));
    etPasswd = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "pwd"));
    btnSign = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "signup"));
    btnSign.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        doSign();
      }
    });

    return contentView;
  }

  /**
   * The header setters run before super; they only need the container's views, which exist by
   * then.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    SignContainerFragment container = (SignContainerFragment) getParentFragment();
    container.setLogoVisibility(View.GONE);
    container.setBackVisibility(View.VISIBLE);
    container.setTitle(ResUtil.getString(getActivity(), "signup"));
    getAccount();
    trackPage(this.getClass().getName());
    super.onActivityCreated(savedInstanceState);
  }

  private void getAccount() {
    final List<Account> accounts = Utils.getAccounts(getActivity());
    // With a null or empty account list the field is left empty.
    if (accounts != null && !accounts.isEmpty()) {
      //accounts为1，直接设置到填充框中
      if (accounts.size() == 1) {
        refreshUserInfo(accounts.get(0));
      } else {
        String[] items = new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
          items[i] = accounts.get(i).name;
        }
        //弹出对话框，供用户选择。
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            Account account = accounts.get(i);
            refreshUserInfo(account);
          }
        });
        AlertDialog dialog = builder.create();
        // A tap outside does not close the picker, but a dismissed picker leaves the email field
        // empty.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
      }
    }
  }

  private void refreshUserInfo(Account account) {
    etUserName.setText(account.name);
    // Focus moves to the password so the user can type it next.
    etPasswd.requestFocus();
  }

  private void doSign() {
    final String userName = etUserName.getText().toString();
    final String password = etPasswd.getText().toString();
    // These are the same rules and order as the login check in SignChoiceFragment: at least 4
    // characters, then a valid email, then a password of 6 to 20 characters.
    if (TextUtils.isEmpty(userName) || userName.length() < 4) {
      Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "illegal_uname_tip"),
          Toast.LENGTH_SHORT).show();
      return;
    }
    if (!Utils.checkEmail(userName)) {
      Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "invalid_email"),
          Toast.LENGTH_SHORT).show();
      return;
    }
    if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
      Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "illegal_pwd_tip"),
          Toast.LENGTH_SHORT).show();
      return;
    }
    // This is paired with submitSuccess("sign"), which is only reached after a successful parse.
    trackSubmit("sign");
    ProgressAsyncTask<Response> signTask = new ProgressAsyncTask<Response>(getActivity()) {
      @Override protected Response doInBackground(Void... voids) {
        DefaultRESTClient client = DefaultRESTClient.create();
        String deviceId = Utils.getDeviceId(SignUpFragment.this.getActivity());
        // Without a device id nothing is sent; the null result makes onPostExecute skip all
        // handling, so the user sees no message.
        if (TextUtils.isEmpty(deviceId)) {
          return null;
        }
        return client.path(Constants.MODEL_REG)
            .query("deviceId", deviceId)
            .query("appId", GumpSDK.appId)
            .query("appkey", GumpSDK.appKey)
            .query("email", userName)
            .query("passwd", password)
            .post();
      }

      @Override protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        // A null response, a null entity, or an OK code whose parse returns null all end without
        // any toast.
        if (result != null) {
          Logger.i(SignUpFragment.TAG, "/gump/reg.do response:" + result.getDebug());
          JSONObject root = (JSONObject) result.getEntity();
          if (root != null) {
            int code = root.optInt("code");
            if (code == ApiService.CODE_OK) {
              UserInfo user = ApiService.parse(root);
              if (user != null) {
                // Saving the type as a registered account, plus the username, is what lets
                // SignChoiceFragment fill in this email next time.
                GumpPreference.getPreference(SignUpFragment.this.getActivity()).setAutoLoginType(GumpPreference.ACCOUNT_TYPE_REG);
                GumpPreference.getPreference(SignUpFragment.this.getActivity())
                    .setLastPassportType(GumpPreference.ACCOUNT_TYPE_REG);
                GumpPreference.getPreference(SignUpFragment.this.getActivity()).setQuickUName(userName);
                GumpPreference.getPreference(SignUpFragment.this.getActivity()).setQuickPwd(password);
                submitSuccess("sign");
                // A second request logs the new account in, so the user does not have to type the
                // credentials again.
                doLogin(userName, password);
              }
            } else if (code == ApiService.CODE_USER_EXIST) {
              Toast.makeText(SignUpFragment.this.getActivity(),
                  ResUtil.getString(SignUpFragment.this.getActivity(), "illegal_user_exist"),
                  Toast.LENGTH_SHORT)
                  .show();
            } else {
              Toast.makeText(SignUpFragment.this.getActivity(),
                  ResUtil.getString(SignUpFragment.this.getActivity(), "signup_fail"),
                  Toast.LENGTH_SHORT)
                  .show();
            }
          }
        }
      }
    };
    signTask.executeIfNetOk();
  }

  private void doLogin(final String uName, final String pwd) {
    trackSubmit("login");
    // Same request shape as registration, sent to the login endpoint with an extra platformId.
    ProgressAsyncTask<Response> loginTask = new ProgressAsyncTask<Response>(getActivity()) {
      @Override protected Response doInBackground(Void... voids) {
        DefaultRESTClient client = DefaultRESTClient.create();
        String deviceId = Utils.getDeviceId(SignUpFragment.this.getActivity());
        if (TextUtils.isEmpty(deviceId)) {
          return null;
        }
        return client.path(Constants.MODEL_LOGIN)
            .query("deviceId", deviceId)
            .query("appId", GumpSDK.appId)
            .query("appkey", GumpSDK.appKey)
            .query("email", uName)
            .query("passwd", pwd)
            .query("platformId", "1")
            .post();
      }

      @Override protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        if (result != null) {
          Logger.i(SignUpFragment.TAG, "/gump/login.do response:" + result.getDebug());
          JSONObject root = (JSONObject) result.getEntity();
          // With no JSON entity, the method returns without any feedback.
          if (root == null) {
            return;
          }
          int code = root.optInt("code");
          // Preferences are updated the same way as after registration, so both paths leave the
          // same saved state.
          if (code == ApiService.CODE_OK) {
            UserInfo user = ApiService.parse(root);
            if (user != null) {
              GumpPreference.getPreference(SignUpFragment.this.getActivity()).setAutoLoginType(GumpPreference.ACCOUNT_TYPE_REG);
              GumpPreference.getPreference(SignUpFragment.this.getActivity())
                  .setLastPassportType(GumpPreference.ACCOUNT_TYPE_REG);
              GumpPreference.getPreference(SignUpFragment.this.getActivity()).setQuickUName(uName);
              GumpPreference.getPreference(SignUpFragment.this.getActivity()).setQuickPwd(pwd);
              submitSuccess("login");
              // The listener may be unset; the login is then only saved to preferences and the
              // activity still finishes.
              if (GumpSDK.USER_STATE_LISTENER != null) {
                GumpUser gpUser = new GumpUser();
                gpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
                gpUser.setSessionKey(user.sessionKey);
                gpUser.setUid(user.userId);
                GumpSDK.USER_STATE_LISTENER.onLoginSuccess(gpUser);
              }
              SignUpFragment.this.getActivity().finish();
              Toast.makeText(SignUpFragment.this.getActivity(),
                  ResUtil.getString(SignUpFragment.this.getActivity(), "signup_success"),
                  Toast.LENGTH_SHORT).show();
            }
          } else {
            // On a failed login the sign-up screen is popped, when there is an entry to pop,
            // returning to the choice screen, which fills in the saved email.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
              getFragmentManager().popBackStack();
            }
          }
        }
      }
    };
    loginTask.executeIfNetOk();
  }
}
