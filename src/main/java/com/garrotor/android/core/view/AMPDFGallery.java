package com.garrotor.android.core.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garrotor.android.core.adapter.GalleryAdapter;
import com.garrotor.android.core.model.PDFPage;

import java.util.ArrayList;

/**
 * The strip of page thumbnails under the PDF reader. A tap on a thumbnail goes to the listener
 * given to setData; the page on screen is highlighted.
 */
public class AMPDFGallery extends RecyclerView {

    /**
     * The same list object the adapter holds; onPageMerged finds a page's position in it.
     */
    private ArrayList<PDFPage> pages;
    private PdfThumbnailAdapter adapter;

    public AMPDFGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal and not reversed: page 1 is at the left.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setData(AMPDFView view, ArrayList<PDFPage> pages, String[] passwords, String issueId,
                        boolean preview, GalleryAdapter.StoryFilter listener) {
        this.pages = pages;
        adapter = new PdfThumbnailAdapter(view, this, pages, passwords, listener);
        setAdapter(adapter);
    }

    /** A page's file is merged (called from the merge thread), so its thumbnail can be drawn. */
    public void onPageMerged(final PDFPage page) {
        if (adapter == null) return;
        // notifyItemChanged must run on the main thread, so both the lookup and the notify are
        // posted there from the merge thread.
        post(() -> {
            int position = pages.indexOf(page);
            if (position >= 0) adapter.notifyItemChanged(position);
        });
    }

    /** Highlights the page on screen (one-based) and scrolls to it. */
    public void selectPage(int page) {
        if (adapter == null) return;
        // The adapter counts from zero and the page from one, so page 1 is position 0.
        adapter.select(page - 1);
        scrollToPosition(page - 1);
    }

    /** Sets the strip's height in pixels. */
    public void setLayoutParams(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        // This calls View.setLayoutParams, not this int overload. Setting the params again makes
        // the view lay out with the new height.
        setLayoutParams(params);
    }

    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
