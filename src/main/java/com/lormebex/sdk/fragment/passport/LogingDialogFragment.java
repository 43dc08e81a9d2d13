/*
 * Shows a progress dialog while Passport runs a login, then dismisses it and finishes the host
 * activity once Passport signals a UI change. The dialog is built in onCreate and returned from
 * onCreateDialog. The login is dispatched in onActivityCreated using the "actionType" argument,
 * with this fragment as both fragment and callback.
 */
package com.lormebex.sdk.fragment.passport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.UICallback;

public class LogingDialogFragment extends DialogFragment implements UICallback {

    private Passport passport;
    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passport = Passport.getInstance(getActivity());

        // A dialog is created only when none is held yet.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If no dialog exists, the fragment stops acting as a dialog; the null value is still
        // returned.
        if (dialog == null) {
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        int actionType = args.getInt("actionType");
        passport.dispatchLogin(this, actionType, this);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog's teardown from
        // being treated as a dismissal of this fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onNeedUIChange(boolean isNeed, Object... params) {
        // Closes the dialog first, then ends the host activity.
        if (isNeed) {
            dismiss();
            getActivity().finish();
        }
    }
}
