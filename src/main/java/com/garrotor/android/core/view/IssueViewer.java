package com.garrotor.android.core.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garrotor.android.core.R;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.model.AdItem;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.IssueLoadRequest;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.readerView.AMReaderView;
import com.garrotor.android.core.readerView.ReaderView;
import com.garrotor.android.core.readerView.listeners.ReaderStateListener;
import com.garrotor.android.core.settings.ReaderSettings;
import com.garrotor.android.core.tracking.ContentTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader of one issue: holds the text reader and the PDF reader and shows one of them
 * (mode 0 text, 1 PDF). The issue it opens becomes the controller's current issue. Each reader is
 * loaded the first time its mode is shown; later requests only move it to the story.
 */
public class IssueViewer extends FrameLayout implements ReaderStateListener {

    /** Told on every page change; pageIndex is the reader's mode (0 text, 1 PDF). */
    public interface PageChangedListener {
        void onPageChanged(int pageIndex, ArrayList<Story> stories, Issue issue, int activePageIndex,
                           StoryDataDisplay.PageType type, StoryDataDisplay storyDataDisplay);
    }

    /** What the readers report as read: the stories of a text page, the pages of a PDF spread. */
    public interface StoryReadListener {
        void onStoriesChanged(ArrayList<Story> stories);

        void onPdfPagesChanged(ArrayList<PDFPage> pdfPages, int currentIndex, List<AdItem> adUnits);
    }

    /** The host: told the opened issue and when the text reader reached the asked page. */
    public interface IssueViewerListener extends PageToolManager.OnSingleTapListener {
        void onReaderReady();

        void bindIssue(Issue issue);
    }

    private final AMReaderView readerView;
    private final AMPDFView pdfView;
    private final FrameLayout loadingLayout;
    private final ReaderView pageRequests;
    private final ContentTracker tracker = new ContentTracker();
    private FragmentManager fragmentManager;
    private IssueViewerListener issueViewerListener;
    private Issue issue;
    private boolean preview;
    private int currentMode;
    /**
     * Cleared on every open, so the first show of each mode loads the new issue instead of only
     * moving to a story.
     */
    private boolean textLoaded;
    private boolean pdfLoaded;

    public IssueViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.issue_viewer, this);
        readerView = (AMReaderView) findViewById(R.id.reader_view);
        pdfView = (AMPDFView) findViewById(R.id.pdf_view);
        loadingLayout = (FrameLayout) findViewById(R.id.loading_layout);
        // Not added to the layout; it only carries the host set through setReaderViewListener into
        // the text reader's setup.
        pageRequests = new ReaderView(context);
        // Both readers report reads to one tracker, so the listener set through
        // setOnRecordContentReadAction hears both modes.
        readerView.setOnRecordStoryReadAction(tracker);
        pdfView.setOnRecordPageReadAction(tracker);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** subscriptionType is decided by the host (it forces text mode for type 0). */
    public void openAtStory(String issueId, int subscriptionType, boolean isPreview, Story story, int readMode) {
        // subscriptionType is not used here. Position -1 means no page is asked for; the story
        // picks the place.
        open(issueId, isPreview, readMode, -1, story);
    }

    /** pageIndex is the text page position, or the one-based PDF page in PDF mode. */
    public void openAtPage(String issueId, int subscriptionType, boolean isPreview, int pageIndex, int readMode) {
        // No story, so the position alone picks the place.
        open(issueId, isPreview, readMode, pageIndex, null);
    }

    private void open(String issueId, boolean isPreview, int readMode, int position, Story story) {
        IssueController controller = IssueController.getInstance(getContext());
        issue = controller.getIssue(issueId);
        // The issue and the preview flag must be set before show, which passes these fields to the
        // reader it loads.
        preview = isPreview;
        // The controller's current issue is set before either reader loads.
        controller.setCurrentIssue(issueId);
        textLoaded = false;
        pdfLoaded = false;
        show(readMode, new IssueLoadRequest(issue, isPreview, readMode, position, story));
        // The listener is told after the reader has been set up. A listener set later gets the
        // issue through setIssueViewerListener.
        if (issueViewerListener != null) {
            issueViewerListener.bindIssue(issue);
        }
    }

    private void show(int mode, IssueLoadRequest request) {
        currentMode = mode;
        // Only one reader is visible at a time; any mode other than 1 counts as text.
        readerView.setVisibility(mode == 1 ? GONE : VISIBLE);
        pdfView.setVisibility(mode == 1 ? VISIBLE : GONE);
        if (mode == 1) {
            if (!pdfLoaded) {
                // The flag is set before loading starts, so a later show only moves to the story,
                // even while the load is still running.
                pdfLoaded = true;
                pdfView.setLoadingDialog(loadingLayout);
                pdfView.loadIssue(issue, preview, request);
            } else if (request.getStory() != null) {
                // In PDF mode a story is reached through its folio. A request without a story
                // leaves the page as it is.
                pdfView.gotoFolio(pdfView.folioForStory(request.getStory().getId()));
            }
        } else {
            // The loading layout is handed to the PDF reader as its loading view; it is hidden
            // here so it does not cover the text pages.
            loadingLayout.setVisibility(GONE);
            if (!textLoaded) {
                textLoaded = true;
                readerView.setup(fragmentManager, pageRequests, this, request);
            } else if (request.getStory() != null) {
                readerView.goToStory(request.getStory());
            }
        }
    }

    /** Shows the story in the current mode. */
    public void showStory(Story story) {
        // Position -1: the story alone picks the place, in whichever mode is on screen.
        show(currentMode, new IssueLoadRequest(issue, preview, currentMode, -1, story));
    }

    /**
     * The toolbar's read-mode switch: the story opens in text mode when the PDF reader is shown,
     * and on its PDF page when the text reader is shown.
     */
    public void showTextStory(Story story) {
        // Flips between the two modes; any mode other than 1 goes to PDF.
        int mode = currentMode == 1 ? 0 : 1;
        show(mode, new IssueLoadRequest(issue, preview, mode, -1, story));
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public int getCurrentPageIndex() {
        return currentMode == 1 ? pdfView.getCurrentPage() : readerView.getCurrentPosition();
    }

    /** The stories on screen; null in text mode before the first page change. */
    public ArrayList<Story> getCurrentStories() {
        return currentMode == 1 ? pdfView.getCurrentStories() : tracker.getStories();
    }

    public Issue getIssueDetail() {
        return issue;
    }

    /** Switches the text pages between day and night mode; the reader saves the setting. */
    public void onDayNightChange() {
        // A stored 0 becomes 1 and any other value becomes 0, so two calls in a row return to the
        // starting mode.
        int mode = new ReaderSettings(getContext()).getLightDarkMode() == 0 ? 1 : 0;
        readerView.setLightDarkMode(mode);
    }

    /** The font size chosen in the toolbar's font dialog; the reader saves it. */
    public void setFontSize(int fontSize) {
        readerView.setFontSize(fontSize);
    }

    public void setReaderBackgroundColor(int color) {
        readerView.setBackgroundColor(color);
        pdfView.setBackgroundColor(color);
    }

    public void setPageChangeListener(PageChangedListener listener) {
        // Both readers report to the one listener; its pageIndex argument tells them apart.
        readerView.setOnIssueViewerPageChangedListener(listener);
        pdfView.setOnIssueViewerPageChangedListener(listener);
    }

    public void setReaderViewListener(ReaderView.ReaderViewListener listener) {
        pageRequests.setHost(listener);
    }

    /** A listener set after the issue opened is told the issue at once. */
    public void setIssueViewerListener(IssueViewerListener listener) {
        issueViewerListener = listener;
        // Once an issue is open, the listener is called at once, so it must not be null then.
        if (issue != null) {
            listener.bindIssue(issue);
        }
    }

    public void setOnRecordContentReadAction(ContentTracker.ContentReadListener listener) {
        tracker.setListener(listener);
    }

    /** Page spacing of the PDF view: between columns, between rows, and around the pages. */
    public void setupPdfView(int horizontalSpace, int verticalSpace, int padding) {
        // The one padding value is used as both the horizontal and the vertical margin.
        pdfView.setPageSpacing(horizontalSpace, verticalSpace, padding, padding);
    }

    public AMPDFView getPdfView() {
        return pdfView;
    }

    public void attachGallery(AMPDFGallery gallery, PdfThumbnailAdapter.OnPdfPageSelectedListener listener) {
        pdfView.attachGallery(gallery, listener);
    }

    @Override
    public void onStateChanged() {
        if (issueViewerListener != null) {
            issueViewerListener.onReaderReady();
        }
    }

    /** The issue on screen becomes the current issue again (another screen may have changed it). */
    public void resume() {
        if (issue != null) {
            IssueController.getInstance(getContext()).setCurrentIssue(issue.getIdentifier());
        }
    }

    /** Nothing to hold: the text pages pause with their fragments, the PDF view keeps its document. */
    public void pause() {
    }

    /** Reads are no longer reported to the host. */
    public void release() {
        tracker.setListener(null);
    }

    public void destroy() {
        pdfView.destroy();
    }
}
