package com.garrotor.android.core.readerView.itemView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.garrotor.android.core.readerView.listeners.ReaderViewListener;

/**
 * The web view of a design-pack story page (story_view_layout). Taps come back from the page
 * itself as "amreader:clickBody", so the view needs no tap listener.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty because taps arrive through the page's "amreader:clickBody" request. A listener
     * passed here is never called.
     */
    public void setOnTapListener(ReaderViewListener listener) {
    }
}
