/*
 * Shows a title-less form with old and new password fields. On submit it rejects empty fields
 * locally, otherwise passes both strings to UserManager.changePassword and waits for its
 * ResultListener. Success shows a confirmation toast and closes the dialog, while failure keeps it
 * open with an error message.
 */
package com.garrotor.amreader.fragments.accountSetting;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotor.android.core.user.UserManager;
import com.garrotor.app3063.R;

/** Change-password dialog: the old and the new password go to the content server. */
public class ChangePassFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        final EditText oldPassword = (EditText) view.findViewById(R.id.et_old_password);
        final EditText newPassword = (EditText) view.findViewById(R.id.et_new_password);
        final TextView error = (TextView) view.findViewById(R.id.tv_error);
        // Created once per view and shared by every press of the button.
        final UserManager userManager = new UserManager(getActivity());
        view.findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only emptiness is checked, so a password of spaces passes, and both values are
                // sent untrimmed.
                if (oldPassword.getText().length() == 0 || newPassword.getText().length() == 0) {
                    error.setText(R.string.txt_fill_all_fields);
                    return;
                }
                userManager.changePassword(oldPassword.getText().toString(), newPassword.getText().toString(),
                        new UserManager.ResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    Toast.makeText(v.getContext(), R.string.txt_password_changed, Toast.LENGTH_SHORT).show();
                                    // Allowing state loss lets the dismiss go through even when
                                    // the result arrives after the activity has saved its state.
                                    dismissAllowingStateLoss();
                                } else {
                                    // The typed fields are kept, so the user can correct them and
                                    // submit again.
                                    error.setText(R.string.txt_change_password_failed);
                                }
                            }
                        });
            }
        });
        return view;
    }
}
