package com.garrotor.android.core;

import com.c.a.b.d_2;

/**
 * The app's one image loader; every image on screen goes through it.
 */
public class ImageLoaderProvider {

    private static final d_2 imageLoader = new d_2();

    public static d_2 getImageLoader() {
        return imageLoader;
    }
}
