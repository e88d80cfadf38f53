package com.garrotor.android.core;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's one image loader; every image on screen goes through it.
 */
public class ImageLoaderProvider {

    public static ImageLoader getImageLoader() {
        // The ImageLoader must be initialised with a configuration before anything is displayed.
        return ImageLoader.getInstance();
    }
}
