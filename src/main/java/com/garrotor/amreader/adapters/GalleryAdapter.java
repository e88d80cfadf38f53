/*
 * Creates one ImageView per StoryImage for a ViewPager. Each picture loads from a local file URI
 * made of the cache folder plus the file name taken from the image URL. When the pager drops a
 * page, its view is removed.
 */
package com.garrotor.amreader.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrotor.amreader.image.ImageLoaderHelper;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.StoryImage;

import java.util.ArrayList;

/** Pages of the story photo gallery: each image from the story's download folder. */
public class GalleryAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<StoryImage> images;
    private final String cacheDir;

    public GalleryAdapter(Context context, ArrayList<StoryImage> images, String cacheDir) {
        this.context = context;
        this.images = images;
        this.cacheDir = cacheDir;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderHelper.displayImage("file://" + cacheDir
                + ResourceStorage.getFileName(images.get(position).getImageUrl()), page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        // The page object is the view added in instantiateItem, so it can be removed directly.
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == page;
    }
}
