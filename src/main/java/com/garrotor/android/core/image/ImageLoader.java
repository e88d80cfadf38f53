package com.garrotor.android.core.image;

import android.content.Context;
import android.widget.ImageView;

import com.garrotor.android.core.ImageLoaderProvider;

/**
 * Shows an image from a url in an ImageView through the app's image loader.
 */
public class ImageLoader {

    /**
     * The context is not kept; every call goes through the shared loader from ImageLoaderProvider.
     */
    public ImageLoader(Context context) {
    }

    public void displayImage(String url, ImageView view) {
        ImageLoaderProvider.getImageLoader().displayImage(url, view);
    }
}
