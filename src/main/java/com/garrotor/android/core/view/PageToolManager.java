package com.garrotor.android.core.view;

import android.view.MotionEvent;

import pdftron.PDF.PDFViewCtrl;

/**
 * Handles the touches on the PDF view that are not page turns: a confirmed single tap is passed
 * on to the reader screen.
 */
public class PageToolManager implements PDFViewCtrl.ToolManager {

    public interface OnSingleTapListener {
        void onPostSingleTap();
    }

    private OnSingleTapListener singleTapListener;

    /**
     * The view is not kept.
     */
    public PageToolManager(PDFViewCtrl view) {
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // With no listener the tap is left unhandled (false); otherwise it counts as consumed.
        if (singleTapListener == null) return false;
        singleTapListener.onPostSingleTap();
        return true;
    }
}
