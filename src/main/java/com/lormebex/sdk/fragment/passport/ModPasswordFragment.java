/*
 * Form for changing or resetting the password of an account named by an email address.
 * onCreateView binds the fields and hides the title bar's back button. onActivityCreated pre-fills
 * the user name and wires the two buttons, and each button validates input locally before calling
 * Passport with this fragment as callback. When Passport asks for a UI change, the screen either
 * pops itself off the back stack or swaps in the sign-in container, depending on hideTitleBar.
 */
package com.lormebex.sdk.fragment.passport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.UICallback;
import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

public class ModPasswordFragment extends BasePassportFragment implements UICallback {

    private EditText etUser;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private Button btnSubmit;
    private Button btnReset;
    private View titleBar;
    /**
     * Read in onActivityCreated and onNeedUIChange, so it must be set before the fragment's
     * activity is created. When true, it hides the title bar and makes a finished request pop the
     * back stack instead of replacing login_root.
     */
    public boolean hideTitleBar= false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The name is pre-filled only when the stored auto-login type is ACCOUNT_TYPE_REG;
        // otherwise the field is left as inflated.
        if (GumpPreference.getPreference(getActivity()).getAutoLoginType() == GumpPreference.ACCOUNT_TYPE_REG) {
            String username = GumpPreference.getPreference(getActivity()).getQuickUName();
            etUser.setText(username);
        }

        titleBar.setVisibility(hideTitleBar ? View.GONE : View.VISIBLE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uName = etUser.getText().toString();
                String oldPwd = etOldPwd.getText().toString();
                String newPwd = etNewPwd.getText().toString();
                // Checks run in order and the first failure shows its toast and stops. The name
                // must have at least 4 characters, then pass Utils.checkEmail, then both passwords
                // must pass checkPwd. For example, "ab@c" passes the length check and goes on to
                // the email check.
                if (TextUtils.isEmpty(uName) || uName.length() < 4) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                } else if (!Utils.checkEmail(uName)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                } else if (!checkPwd(oldPwd) || !checkPwd(newPwd)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                } else {
                    Passport.getInstance(getActivity()).modPassword(getActivity(), uName, oldPwd, newPwd, ModPasswordFragment.this);
                }
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset reads no old password; only the new one must pass checkPwd.
                String uName = etUser.getText().toString();
                String newPwd = etNewPwd.getText().toString();
                if (TextUtils.isEmpty(uName) || uName.length() < 4) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                } else if (!Utils.checkEmail(uName)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                } else if (!checkPwd(newPwd)) {
                    Toast.makeText(getActivity(), ResUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                } else {
                    Passport.getInstance(getActivity()).resetPwd(getActivity(), uName, newPwd, ModPasswordFragment.this);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_mod_password"), container, false);
        etUser = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "username"));
        etOldPwd = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "old_pwd"));
        etNewPwd = (EditText) contentView.findViewById(ResUtil.getId(getActivity(), "new_pwd"));
        btnSubmit = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "submit"));
        btnReset = (Button) contentView.findViewById(ResUtil.getId(getActivity(), "reset"));
        titleBar = contentView.findViewById(ResUtil.getId(getActivity(), "title_bar"));
        // The back button inside the title bar is always hidden, even when the bar itself is
        // shown.
        titleBar.findViewById(ResUtil.getId(getActivity(), "btn_back")).setVisibility(View.GONE);
        return contentView;
    }

    /**
     * True only for 6 to 20 characters inclusive. For example, "12345" (5 characters) fails, 20
     * characters pass, 21 fail, and an empty string fails.
     */
    private boolean checkPwd(String pwd) {
        return !(TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20);
    }

    @Override
    public void onNeedUIChange(boolean isNeed, Object... params) {
        // With hideTitleBar set, the screen leaves by popping the back stack; otherwise a new
        // sign-in container replaces login_root.
        if (isNeed){
            if(hideTitleBar){
                getFragmentManager().popBackStack();
            }else {
                getFragmentManager().beginTransaction()
                        .replace(ResUtil.getId(getActivity(), "login_root"), new SignContainerFragment())
                        .commit();
            }
        }
    }
}
