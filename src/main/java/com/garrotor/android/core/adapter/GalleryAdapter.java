package com.garrotor.android.core.adapter;

import com.garrotor.android.core.view.AMPDFGallery;
import com.garrotor.android.core.view.AMPDFView;

/**
 * The contract between the PDF thumbnail gallery and the reader screen that hosts it.
 */
public class GalleryAdapter {

    /** Told which page (one-based) was picked in the gallery. */
    public interface StoryFilter {
        /**
         * Subtract one before using page as a zero-based index.
         */
        void onPdfPageSelected(AMPDFView view, AMPDFGallery gallery, int page);
    }
}
