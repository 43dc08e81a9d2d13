/*
 * Screen shown while an automatic login runs. It inflates the login-in-progress layout and passes
 * itself to Passport.dispatchLogin as both fragment and UI callback. Two links stop the auto login
 * and swap in the sign-in or change-password screen. The Passport instance comes from onCreate and
 * the views from onCreateView, so both exist before onActivityCreated starts the login. When
 * Passport asks for a UI change, the sign-in container replaces this fragment if it is still
 * visible.
 */
package com.lormebex.sdk.fragment.passport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormebex.sdk.fragment.base.BasePassportFragment;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.UICallback;
import com.lormebex.sdk.utils.ResUtil;

public class AutoLoginFragment extends BasePassportFragment implements UICallback {

    private Passport passport;

    private TextView tvChgePwd;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must carry an "actionType" int; if the key is missing, getInt yields 0.
        int actionType = args.getInt("actionType");

        // The change-password link is shown each time the auto login is started here.
        tvChgePwd.setVisibility(View.VISIBLE);
        passport.dispatchLogin(this, actionType, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passport = Passport.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResUtil.getLayoutId(getActivity(), "fragment_loging"), container, false);

        TextView tvChgeUser = (TextView) contentView.findViewById(ResUtil.getId(getActivity(), "switch_user"));
        tvChgePwd = (TextView) contentView.findViewById(ResUtil.getId(getActivity(), "change_pwd"));
        tvChgeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the running auto login before the sign-in container replaces this screen
                // in login_root.
                Passport.interruptAutoLogin();
                getFragmentManager().beginTransaction()
                        .replace(ResUtil.getId(getActivity(), "login_root"), Fragment.instantiate(getActivity(), SignContainerFragment.class.getName()))
                        .commit();
            }
        });
        tvChgePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the auto login the same way, then shows the change-password form in
                // login_root instead.
                Passport.interruptAutoLogin();
                getFragmentManager().beginTransaction()
                        .replace(ResUtil.getId(getActivity(), "login_root"), Fragment.instantiate(getActivity(), ModPasswordFragment.class.getName()))
                        .commit();
            }
        });
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passport sees each activity result first; only results it does not consume reach the
        // default handling.
        if (!passport.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNeedUIChange(boolean isNeed, Object... params) {
        // The isVisible check skips the swap when this fragment is no longer showing, for example
        // after one of the links has already replaced it.
        if (isNeed && isVisible()) {
            getFragmentManager().beginTransaction()
                    .replace(ResUtil.getId(getActivity(), "login_root"), Fragment.instantiate(getActivity(), SignContainerFragment.class.getName()))
                    .commit();
        }
    }
}
