package com.garrotor.android.core.tracking;

import com.garrotor.android.core.model.AdItem;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.view.IssueViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives what the readers report as read, keeps the stories of the text page on screen and
 * passes every report on to the host's ContentReadListener, if one is set.
 */
public class ContentTracker implements IssueViewer.StoryReadListener {

    /** The host's side: the same reports the readers make. */
    public interface ContentReadListener extends IssueViewer.StoryReadListener {
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null stops forwarding.
     */
    private ContentReadListener listener;
    private ArrayList<Story> stories;

    public void setListener(ContentReadListener listener) {
        this.listener = listener;
    }

    /** The stories of the text page last reported, null before the first report. */
    public ArrayList<Story> getStories() {
        return stories;
    }

    @Override
    public void onStoriesChanged(ArrayList<Story> stories) {
        // Kept even without a listener, so getStories answers with no host set.
        this.stories = stories;
        if (listener != null) {
            listener.onStoriesChanged(stories);
        }
    }

    @Override
    public void onPdfPagesChanged(ArrayList<PDFPage> pdfPages, int currentIndex, List<AdItem> adUnits) {
        // PDF reports are only forwarded, not kept.
        if (listener != null) {
            listener.onPdfPagesChanged(pdfPages, currentIndex, adUnits);
        }
    }
}
