package com.garrotor.amreader.customizeView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView the layouts use where a touch ripple is wanted.
 */
public class TextViewRipple extends TextView {

    /**
     * Only the two-argument constructor that the layout inflater calls is defined.
     */
    public TextViewRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
