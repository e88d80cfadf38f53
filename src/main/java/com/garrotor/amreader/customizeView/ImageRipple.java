package com.garrotor.amreader.customizeView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView the layouts use where a touch ripple is wanted.
 */
public class ImageRipple extends ImageView {

    /**
     * Only the two-argument constructor that the layout inflater calls is defined.
     */
    public ImageRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
