/*
 * Fills two text fields with the stored user's first and last name when a user record exists, and
 * on Save passes the trimmed values to the listener and closes the dialog. An empty first name
 * keeps the dialog open and shows an error on that field, while the last name may be left empty.
 * The listener has to be set before Save is tapped; without one the names are dropped but the
 * dialog still closes.
 */
package com.garrotor.amreader.DialogFragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.garrotor.android.core.model.UserInfo;
import com.garrotor.android.core.user.UserManager;
import com.garrotor.app3063.R;

/** Asks for a new first and last name and hands them to the listener (a local change). */
public class DialogChangeYourName extends DialogFragment {

    public interface OnNameChangedListener {
        void updateUserName(String firstName, String lastName);
    }

    private OnNameChangedListener listener;

    public void setOnNameChangedListener(OnNameChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's window shows any content, so
        // it is set here, before the layout is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_change_your_name, container, false);
        final EditText firstName = (EditText) view.findViewById(R.id.et_first_name);
        final EditText lastName = (EditText) view.findViewById(R.id.et_last_name);
        UserInfo user = new UserManager(getActivity()).getUserInfo();
        if (user != null) {
            firstName.setText(user.getFirstName());
            lastName.setText(user.getLastName());
        }
        view.findViewById(R.id.btn_save_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first name of only spaces, such as "   ", trims to "" and is treated as empty,
                // so the error shows and nothing is saved.
                if (firstName.getText().toString().trim().isEmpty()) {
                    firstName.setError(getString(R.string.txt_fill_all_fields));
                    return;
                }
                if (listener != null) {
                    listener.updateUserName(firstName.getText().toString().trim(), lastName.getText().toString().trim());
                }
                dismiss();
            }
        });
        return view;
    }
}
