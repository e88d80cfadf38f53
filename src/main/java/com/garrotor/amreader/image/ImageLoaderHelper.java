package com.garrotor.amreader.image;

import android.widget.ImageView;

import com.garrotor.android.core.ImageLoaderProvider;

/**
 * Shows an image (a url, or "drawable://<resource id>") in an ImageView through the app's image
 * loader.
 */
public class ImageLoaderHelper {

    /**
     * The scheme of the uri picks the source; this helper only forwards the call.
     */
    public static void displayImage(String uri, ImageView view) {
        ImageLoaderProvider.getImageLoader().displayImage(uri, view);
    }
}
