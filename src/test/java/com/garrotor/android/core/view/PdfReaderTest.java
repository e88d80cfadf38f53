/*
 * Robolectric tests for the reader in PDF mode. start launches HomeActivity and downloads an issue
 * or preview, and open shows it with mode 1. open also re-reads the IssueViewer and its AMPDFView,
 * then waits for the loading overlay to go. Checks read the merged PDF saved in the issue's PDF
 * folder with PDFBox. They drive the view by touch, gotoPage, gotoFolio or showStory. A recorder
 * catches the page-change and content-read callbacks to check their order and contents.
 */
package com.garrotor.android.core.view;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.android.core.R;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.AdItem;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.tracking.ContentTracker;
import com.garrotor.testing.AppTestBase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The reader in PDF mode, opened from the store's host as a reader opens a downloaded issue:
 * HomeActivity hosts IssueFragment, whose IssueViewer drives AMPDFView over the page PDFs.
 * Issue 101 has four pages with folios 1, 2, 3 and OBC; story 1011 is on folios 1 and 2, story
 * 1012 on 2 and 3. The preview of 102 is its pages 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest extends AppTestBase {

    /**
     * Set by start and refreshed with viewer and pdf on each open, since reopening can show a new
     * IssueViewer.
     */
    private HomeActivity home;
    private IssueViewer viewer;
    private AMPDFView pdf;

    /** Starts the app, downloads the issue (or its preview) and, if asked, opens it at its start. */
    private void start(String id, boolean preview, boolean open) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        download(id, preview);
        // A page of -1 with no story; the tests then expect page 1.
        if (open) open(id, preview, -1, null);
    }

    /** Opens the issue in PDF mode and waits until the loading overlay is gone. */
    private void open(String id, boolean preview, int page, Story story) throws Exception {
        home.showIssue(id, page, 1, preview, story);
        // Runs the pending fragment work so the issue viewer exists before it is looked up.
        ShadowLooper.idleMainLooper();
        viewer = (IssueViewer) home.findViewById(R.id.issue_viewer);
        pdf = viewer.getPdfView();
        // The overlay goes away once the page PDFs are merged, so the view is ready only after
        // this.
        waitFor("the merge", 10000, () -> viewer.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    /** The text of each page of a saved merged file, read with PDFBox. */
    private String[] pageTexts(String id, String file) throws Exception {
        // PDFBox numbers pages from 1, so each pass sets start and end to i + 1 to extract one
        // page's text. The document is closed by try-with-resources.
        try (PDDocument doc = PDDocument.load(new File(ResourceStorage.getPdfsDir(app, id), file))) {
            String[] texts = new String[doc.getNumberOfPages()];
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = 0; i < texts.length; i++) {
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                texts[i] = stripper.getText(doc).trim();
            }
            return texts;
        }
    }

    private void swipeLeft() {
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 400 to 100 turns to the next page.
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
        ShadowLooper.idleMainLooper();
    }

    private void gotoPage(int page, int expected) throws Exception {
        pdf.gotoPage(page);
        // The page change can land after the call returns, so it is polled. The expected page can
        // differ from the requested one, as in landscape spreads.
        waitFor("page " + expected, 5000, () -> pdf.getCurrentPage() == expected);
    }

    private static String ids(List<Story> stories) {
        StringBuilder s = new StringBuilder();
        for (Story story : stories) s.append(story.getId()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void opensMergedDocumentAtPageOne() throws Exception {
        start("101", false, true);
        assertEquals(1, pdf.getCurrentPage());
        assertEquals(4, pdf.getPageCount());
        // The three folio pages carry "page N" and the back cover says "back cover".
        String[] texts = pageTexts("101", "pdf_full_pages.pdf");
        assertEquals(4, texts.length);
        for (int i = 0; i < 3; i++) assertTrue(texts[i], texts[i].contains("page " + (i + 1)));
        assertTrue(texts[3], texts[3].contains("back cover"));
    }

    @Test
    public void pageThatCannotBeOpenedBecomesBlank() throws Exception {
        start("101", false, false);
        PDFPage second = controller.getIssue("101").getPdfPages().get(1);
        File file = new File(second.getDestinationUrl());
        // Page 2's file is replaced with bytes that are not a PDF. The stored checksum is then
        // swapped for the new file's MD5 so the stored detail matches the file on disk.
        Files.write(file.toPath(), "not a pdf".getBytes());
        IssueDatabase.getInstance(app).getWritableDatabase().execSQL("UPDATE issues SET detail = replace(detail, ?, ?) WHERE id = ?",
                new Object[]{second.getCheckSum(), ResourceStorage.computeMd5(file), "101"});
        open("101", false, -1, null);
        assertEquals(4, pdf.getPageCount());
        String[] texts = pageTexts("101", "pdf_full_pages.pdf");
        // The broken page stays in the merged file as an empty page and the later pages keep their
        // text.
        assertEquals("", texts[1]);
        assertTrue(texts[2], texts[2].contains("page 3"));
    }

    @Test
    public void previewEndsWithClosingPage() throws Exception {
        start("102", true, true);
        // Two preview pages plus a closing page. The closing page is built from
        // last_preview_page.jpg and shows the preview text and the issue title. No stories sit on
        // it.
        assertEquals(3, pdf.getPageCount());
        assertTrue(new File(ResourceStorage.getPdfsDir(app, "102"), "last_preview_page.jpg").exists());
        String[] texts = pageTexts("102", "pdf_preview_pages.pdf");
        assertEquals(3, texts.length);
        assertTrue(texts[1], texts[1].contains("page 2"));
        assertTrue(texts[2], texts[2].contains(app.getString(R.string.preview_edition_text)));
        assertTrue(texts[2], texts[2].contains("Summer 2026"));
        gotoPage(3, 3);
        assertTrue(pdf.getCurrentStories().isEmpty());
    }

    @Test
    public void reopensSavedMergedFile() throws Exception {
        start("101", false, true);
        // Every page file is deleted after the first open, so the reopen can only use the merged
        // file kept on disk.
        for (PDFPage page : pdf.getData()) assertTrue(new File(page.getDestinationUrl()).delete());
        home.onBackPressed();
        open("101", false, -1, null);
        assertEquals(4, pdf.getPageCount());
        assertEquals(1, pdf.getCurrentPage());
    }

    @Test
    public void galleryShowsPagesAndTapJumps() throws Exception {
        start("101", false, true);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point make a tap, which is expected to bring up the page gallery
        // after the idle.
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        AMPDFGallery gallery = (AMPDFGallery) home.findViewById(R.id.pdf_gallery);
        assertTrue(gallery.isShown());
        assertEquals(4, gallery.getAdapter().getItemCount());
        RecyclerView.ViewHolder third = gallery.findViewHolderForAdapterPosition(2);
        assertEquals("3", ((TextView) third.itemView.findViewById(R.id.tv_preview_filio_number)).getText().toString());
        assertNotNull(((ImageView) third.itemView.findViewById(R.id.img_preview_left)).getDrawable());
        // Adapter position 2 is page 3, since adapter positions start at 0 and pages at 1. The tap
        // must move there and mark that item selected.
        third.itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, pdf.getCurrentPage());
        assertTrue(gallery.findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void goesToPageFolioAndStory() throws Exception {
        start("101", false, false);
        // Story 1012 is on folios 2 and 3, so opening at it lands on page 2.
        Story story = controller.getIssue("101").getSections().get(0).getStories().get(1);
        open("101", false, 0, story);
        waitFor("the story's page", 5000, () -> pdf.getCurrentPage() == 2);
        gotoPage(3, 3);
        pdf.gotoFolio("OBC");
        // OBC is the fourth page's folio.
        waitFor("folio OBC", 5000, () -> pdf.getCurrentPage() == 4);
        pdf.gotoFolio("1");
        waitFor("folio 1", 5000, () -> pdf.getCurrentPage() == 1);
        viewer.showStory(story);
        waitFor("the story's folio", 5000, () -> pdf.getCurrentPage() == 2);
        home.onBackPressed();
        // Reopened with page 3 and no story, the view must start on page 3.
        open("101", false, 3, null);
        waitFor("page 3", 5000, () -> pdf.getCurrentPage() == 3);
    }

    /** A story on a folio that no page has, numeric past the last page or not a number, opens at page 1. */
    @Test
    public void storiesOnFoliosNoPageHasOpenAtPageOne() throws Exception {
        start("101", false, false);
        // Rewrites the stored folio lists so 1011 is on folio 99 (past four pages) and 1012 on
        // folio INS (not numeric).
        IssueDatabase.getInstance(app).getWritableDatabase().execSQL("UPDATE issues SET detail = replace(replace(detail, ?, ?), ?, ?) WHERE id = ?",
                new Object[]{"\"1,2\"", "\"99\"", "\"2,3\"", "\"INS\"", "101"});
        open("101", false, -1, null);
        for (Story story : controller.getIssue("101").getSections().get(0).getStories()) {
            // Moving to page 3 first means landing on page 1 shows a real move.
            gotoPage(3, 3);
            viewer.showStory(story);
            waitFor("page 1 for folio " + story.getFolioNumber(), 5000, () -> pdf.getCurrentPage() == 1);
        }
    }

    /** The same view loading a second issue, whose pages are not merged yet, shows only that issue's pages and stories. */
    @Test
    public void secondIssueOnTheSameViewShowsOnlyItsPagesAndStories() throws Exception {
        start("101", false, true);
        download("102", true);
        // The same view loads the preview: two pages plus the closing page, with only 1021's
        // story.
        pdf.loadIssue(controller.getIssue("102"), true, null);
        waitFor("the preview's pages", 10000, () -> pdf.getPageCount() == 3);
        assertEquals("1021", ids(pdf.getCurrentStories()));
    }

    /** Records what the PDF view reports on each page change. */
    private static class Recorder implements IssueViewer.PageChangedListener, ContentTracker.ContentReadListener {
        /**
         * Both callbacks append here, so the list keeps their order of arrival.
         */
        final List<String> changes = new ArrayList<>();

        @Override
        public void onPageChanged(int mode, ArrayList<Story> stories, Issue issue, int activePageIndex,
                                  StoryDataDisplay.PageType type, StoryDataDisplay display) {
            changes.add("mode " + mode + " index " + activePageIndex + " stories " + ids(stories));
        }

        @Override
        public void onStoriesChanged(ArrayList<Story> stories) {
        }

        @Override
        public void onPdfPagesChanged(ArrayList<PDFPage> pdfPages, int currentIndex, List<AdItem> adUnits) {
            StringBuilder s = new StringBuilder("read");
            for (PDFPage page : pdfPages) s.append(' ').append(page.getFolio());
            changes.add(s + " at " + currentIndex);
        }
    }

    @Test
    public void pageChangesReachListenersWithStoriesOfThePage() throws Exception {
        start("101", false, true);
        Recorder recorder = new Recorder();
        viewer.setPageChangeListener(recorder);
        viewer.setOnRecordContentReadAction(recorder);
        swipeLeft();
        swipeLeft();
        // Two swipes from page 1 reach page 3, where only 1012 sits, on folio 3.
        assertEquals(3, pdf.getCurrentPage());
        assertEquals("1012", ids(viewer.getCurrentStories()));
        assertEquals("3", pdf.getCurrentFolioNumber());
        AMPDFGallery gallery = (AMPDFGallery) home.findViewById(R.id.pdf_gallery);
        // With the bottom bar shown, the gallery must already mark page 3's item, though the
        // change happened while it was hidden.
        home.findViewById(R.id.view_group_bottom).setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        assertTrue(gallery.findViewHolderForAdapterPosition(2).itemView.isSelected());
        swipeLeft();
        // Each swipe reports the read page first, then the page change. The change carries mode 1,
        // a 0-based index and the page's stories: page 2 has both stories, page 3 only 1012, OBC
        // none.
        assertEquals("[read 2 at 0, mode 1 index 1 stories 1011 1012, read 3 at 0, mode 1 index 2 stories 1012,"
                + " read OBC at 0, mode 1 index 3 stories ]", recorder.changes.toString());
    }

    /** In landscape the cover is alone and then two pages are shown: page 2 opens the spread of pages 2 and 3. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsSpreads() throws Exception {
        start("101", false, true);
        Recorder recorder = new Recorder();
        viewer.setPageChangeListener(recorder);
        viewer.setOnRecordContentReadAction(recorder);
        // Page 2 lies in the spread of pages 2 and 3; the view then reports page 3 as current but
        // folio 2. One read event covers both pages, followed by one page change at index 2.
        gotoPage(2, 3);
        assertEquals("1012 1011", ids(pdf.getCurrentStories()));
        assertEquals("2", pdf.getCurrentFolioNumber());
        assertEquals("[read 2 3 at 0, mode 1 index 2 stories 1012 1011]", recorder.changes.toString());
    }
}
