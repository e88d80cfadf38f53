// Stand-in for com.c.a.b.d_2, the obfuscated Universal Image Loader ImageLoader of the original
// build: the real ImageLoader, with the obfuscated a(url, view) for displayImage, set up with the
// default configuration on first use.
package com.c.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class d_2 extends ImageLoader {

    @Override
    public void displayImage(String url, ImageView view) {
        synchronized (this) {
            if (!isInited()) init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        super.displayImage(url, view);
    }

    public void a(String url, ImageView view) {
        displayImage(url, view);
    }
}
