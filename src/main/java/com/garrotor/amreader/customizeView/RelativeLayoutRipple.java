package com.garrotor.amreader.customizeView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout the layouts use where a touch ripple is wanted.
 */
public class RelativeLayoutRipple extends RelativeLayout {

    /**
     * Only the two-argument constructor that the layout inflater calls is defined, nothing more.
     */
    public RelativeLayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
