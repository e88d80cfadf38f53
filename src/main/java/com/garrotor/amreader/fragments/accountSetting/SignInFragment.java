/*
 * Shows a title-less email and password form. A non-empty submission goes to the UserManager built
 * in newInstance; success calls the AccountCallback and closes the dialog, while failure shows an
 * error. Instances must come from newInstance, because userManager and callback are set only there
 * and live only in fields, not in the arguments Bundle.
 */
package com.garrotor.amreader.fragments.accountSetting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garrotor.amreader.callbacks.AccountCallback;
import com.garrotor.android.core.user.UserManager;
import com.garrotor.app3063.R;

/** Sign-in dialog: email and password go to the content server; the host hears onSignIn. */
public class SignInFragment extends DialogFragment {
    private UserManager userManager;
    private AccountCallback callback;

    /**
     * Builds the UserManager from the given context rather than getActivity, so it works before
     * the fragment is attached.
     */
    public static SignInFragment newInstance(Context context, AccountCallback callback) {
        SignInFragment fragment = new SignInFragment();
        fragment.userManager = new UserManager(context);
        fragment.callback = callback;
        return fragment;
    }

    /** Where the sign-in was started from; the drawer passes it, nothing uses it. */
    public void setFlag(int flag) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        final EditText email = (EditText) view.findViewById(R.id.et_email);
        final EditText password = (EditText) view.findViewById(R.id.et_password);
        final TextView error = (TextView) view.findViewById(R.id.tv_error);
        view.findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; a lone space passes this check.
                if (email.getText().length() == 0 || password.getText().length() == 0) {
                    error.setText(R.string.txt_fill_all_fields);
                    return;
                }
                // The email is trimmed but the password is sent as typed, so spaces around a
                // password count.
                userManager.signIn(email.getText().toString().trim(), password.getText().toString(),
                        new UserManager.ResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    // The host hears of the sign-in before the dialog closes.
                                    callback.onSignIn();
                                    // Allowing state loss lets the dismiss go through even when
                                    // the server replies after the activity has saved its state.
                                    dismissAllowingStateLoss();
                                } else {
                                    // The dialog stays open with the typed values, so the user can
                                    // try again.
                                    error.setText(R.string.txt_sign_in_failed);
                                }
                            }
                        });
            }
        });
        return view;
    }
}
