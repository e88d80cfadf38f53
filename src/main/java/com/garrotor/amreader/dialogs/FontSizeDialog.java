/*
 * Builds a title-less picker with one radio button per FONT_SIZES entry, using each size as both
 * the button's view id and its text size in sp, so the checked id is the size itself. The stored
 * reader size is checked first, and a later change of selection reports that size to the callback
 * and closes the dialog.
 */
package com.garrotor.amreader.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrotor.amreader.view.ToolbarBottomView;
import com.garrotor.android.core.settings.ReaderSettings;
import com.garrotor.app3063.R;

/**
 * Offers the text sizes of text mode; the chosen size (in px of the story page) goes to the
 * toolbar's callback as onFontSizeChanged(size).
 */
public class FontSizeDialog extends DialogFragment {
    /**
     * Each value doubles as a RadioButton id, so for example choosing the 18 sp button reports
     * onFontSizeChanged(18).
     */
    private static final int[] FONT_SIZES = {14, 16, 18, 22, 26};

    private ToolbarBottomView.ToolbarCallback callback;

    public void setCallback(ToolbarBottomView.ToolbarCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested here, before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_font_size, container, false);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_font_size);
        int current = new ReaderSettings(getActivity()).getFontSize();
        for (int size : FONT_SIZES) {
            RadioButton button = new RadioButton(getActivity());
            button.setId(size);
            button.setText("A");
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            group.addView(button);
        }
        // Checked before the listener is attached, so preselecting the stored size fires neither
        // onFontSizeChanged nor dismiss.
        group.check(current);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setCallback must have been called before the user picks a size, since callback
                // is used here without a check.
                callback.onFontSizeChanged(checkedId);
                dismiss();
            }
        });
        return view;
    }
}
