package com.garrotor.amreader.customizeView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The Button the layouts use where a touch ripple is wanted.
 */
public class ButtonRipple extends Button {

    /**
     * Only the two-argument constructor that the layout inflater calls is defined.
     */
    public ButtonRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
