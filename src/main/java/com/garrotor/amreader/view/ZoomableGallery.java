package com.garrotor.amreader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Swipeable pager of the story photo gallery; tells its listener which image is shown. */
public class ZoomableGallery extends ViewPager {

    public interface SwipeListener {
        void onPageSelected(int index);
    }

    public ZoomableGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds another listener; earlier ones stay registered.
     */
    public void setSwipeListener(final SwipeListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is the pager's zero-based page index.
                listener.onPageSelected(position);
            }
        });
    }
}
