package com.garrotor.android.core.images;

import android.content.Context;

import com.garrotor.android.core.image.ImageLoader;

/** The image loader under the name the toolbar uses. */
public class ImageDisplayer extends ImageLoader {

    /**
     * Adds nothing of its own; the context goes to ImageLoader, which ignores it.
     */
    public ImageDisplayer(Context context) {
        super(context);
    }
}
