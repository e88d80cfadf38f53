/*
 * Displays a magazine issue's PDF pages in a PDFTron view by building one main document, either by
 * opening a previously saved combined file or by inserting each page's own PDF file into a
 * document started from the first page. loadIssue picks the page list (all pages, or preview pages
 * plus a generated closing page), derives the two document passwords and indexes stories by folio.
 * It then either opens the saved file or calls mergePages, which queues a MergePagesTask on a
 * single-thread executor. The task inserts pages in list order under the document lock and, once
 * mergeProgress reaches the list size, saves a combined copy, hides the loading dialog and
 * navigates to the pending target on the UI thread. Page and folio navigation use the same
 * executor before posting to the UI thread, so they run after any merge already queued, and the
 * page change listener starts further merges when the reader reaches the last merged page.
 */
package com.garrotor.android.core.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.garrotor.android.core.R2;
import com.garrotor.android.core.download.DownloadPoolManager;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.IssueLoadRequest;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Section;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.serviceAPI.AppConfig;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pdftron.Common.PDFNetException;
import pdftron.PDF.ColorPt;
import pdftron.PDF.ColorSpace;
import pdftron.PDF.Element;
import pdftron.PDF.ElementBuilder;
import pdftron.PDF.ElementWriter;
import pdftron.PDF.Font;
import pdftron.PDF.Image;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFDraw;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Page;

public class AMPDFView extends PDFViewCtrl {

    private final String tag = this.getClass().getSimpleName();
    /**
     * Sliding speed and delay handed to setBuiltInPageSlidingSpeed in setup.
     */
    private final int slideSpeed = 3500;
    private final int slideDelay = 450;
    /**
     * Page list on display; once merged, list index i is document page i + 1, and in preview the
     * last entry is the generated closing page.
     */
    private ArrayList<PDFPage> pages;
    /**
     * Two document passwords: index 0 is derived from the default issue and index 1 from the issue
     * identifier, and every open tries index 1 first.
     */
    String[] passwords;
    private Issue issue;
    private PDFDoc mainDoc;
    private boolean preview = false;
    /**
     * Set from the isFullDoc argument when a main document is opened, and set to true when a merge
     * reaches the end of the list.
     */
    public boolean merged;
    /**
     * Cleared when loadIssue closes a document; RemovePagesTask treats it as a reason to trim
     * pages and clears it after trimming.
     */
    private boolean mergePending = false;
    /**
     * End index of the latest merge request, one past the last list entry expected in the main
     * document; MergePagesTask lowers it when a page fails its checksum, and the page change
     * listener compares it with the current page.
     */
    public int mergeProgress = 0;
    private PageToolManager toolManager;
    /**
     * Maps each folio string to the stories that list it; rebuilt from scratch by indexStories on
     * every load.
     */
    private HashMap<String, ArrayList<Story>> storiesByFolio = new HashMap<>();
    /**
     * Shown while pages are being merged and hidden once a complete document is available.
     */
    private FrameLayout loadingDialog;
    private AMPDFGallery gallery;

    private IssueController issueStore;
    /**
     * Single worker thread, so merge and navigation tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor;
    /**
     * Passed on to the gallery both by attachGallery and by loadIssue.
     */
    com.garrotor.android.core.adapter.GalleryAdapter.StoryFilter pageSelectedListener;
    private IssueViewer.PageChangedListener pageChangedListener;
    private IssueViewer.StoryReadListener recordPageReadListener;

    public AMPDFView(Context context, AttributeSet set) {
        super(context, set);
        setup();
    }

    public AMPDFView(Context context, AttributeSet set, int defstyle) {
        super(context, set, defstyle);
        setup();
    }

    /**
     * Called from both constructors; by then the pageChangeListener field initializer has already
     * run, so the listener registered here is not null.
     */
    private void setup() {
        toolManager = new PageToolManager(this);
        this.setToolManager(toolManager);

        // Cache size is a third of the heap limit counted in whole megabytes: a 512 MB limit gives
        // 512 / 3 = 170.
        setRenderedContentCacheSize(Runtime.getRuntime().maxMemory() / 1024 / 1024 / 3);

        setCaching(true);
        setupThumbnails(false, true, true, 0, 50, 0.1);
        setHighlightFields(true);
        setZoomLimits(2, 1, 4);
        setPageSpacing(0, 0, 0, 0);
        setDrawAnnotations(false);
        setBuiltInPageSlidingSpeed(slideSpeed, slideDelay);
        setProgressiveRendering(false, 500, 100);
        setPageChangeListener(pageChangeListener);

        // One thread keeps MergePagesTask insertions in order, since each one inserts at positions
        // that assume the earlier pages are already present.
        executor = Executors.newFixedThreadPool(1);
        issueStore = IssueController.getInstance(getContext());
    }

    @Override
    public void destroy() {
        super.destroy();
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void updatePageLayout() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (this != null) {
                    if (getDoc() == null) {
                        try {
                            setDoc(mainDoc);
                        } catch (PDFNetException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AMPDFView.super.updatePageLayout();
                    }
                }
            }
        });
    }

    /**
     * execute a task
     *
     * @param task
     */
    private void execute(Runnable task) {
        // Tasks submitted after destroy are dropped without any error.
        if (executor != null && !executor.isShutdown())
            executor.execute(task);
    }

    public void setOnSingleTapConfirmed(PageToolManager.OnSingleTapListener listener) {
        toolManager.setOnSingleTapListener(listener);
    }

    /**
     * When an issue is already loaded the gallery gets its data right away; otherwise loadIssue
     * hands it over later.
     */
    public void attachGallery(AMPDFGallery gallery, com.garrotor.android.core.adapter.GalleryAdapter.StoryFilter listener) {
        this.gallery = gallery;
        this.pageSelectedListener = listener;
        if (this.gallery != null && pages != null && pages.size() > 0)
            this.gallery.setData(this, pages, passwords, issue.getIdentifier(), preview, listener);
    }

    public ArrayList<PDFPage> getData() {
        return pages;
    }

    public String[] getPasswords() {
        return passwords;
    }

    public void setLoadingDialog(FrameLayout dialog) {
        this.loadingDialog = dialog;
        if (this.loadingDialog != null) {
            Log.i(tag, "show dialog" + this.loadingDialog);
            this.loadingDialog.setVisibility(VISIBLE);
        } else {
            Log.i(tag, "dialog is null");
        }
    }

    public void setIsPreview(boolean isPreview) {
        this.preview = isPreview;
    }

    private int orientation;

    /**
     * Stores the mode that merging, story lookup and read reporting rely on, then sends the
     * current page through the executor so the jump runs after any queued merge.
     */
    public void onOrientationChanged(int mode) {
        Log.i(tag, "onOrientationChanged");
        orientation = mode;
        setMode(mode);
        if (getVisibility() == VISIBLE) {
            gotoPage(getCurrentPage());
        }
    }

    private IssueLoadRequest pendingTarget;

    /**
     * Preconditions: a null issue or an empty page list throws NullPointerException, and the log
     * line reads the first section, so the issue needs at least one section.
     */
    public void loadIssue(Issue issue, boolean isPreview, IssueLoadRequest target) {
        if (issue == null || issue.getPdfPages() == null || issue.getPdfPages().size() <= 0) {
            throw new NullPointerException();
        }
        Log.i(tag, "loadIssue");
        setRTL(isRightToLeft());
        Log.i(tag, "section size : " + issue.getSections().size() + "stories size :"
                + issue.getSections().get(0).getStories().size());

        for (Section section : issue.getSections()) {
            for (Story s : section.getStories()) {
                Log.i(tag, "story :" + s.getTitle());
            }
        }

        this.preview = isPreview;
        this.issue = issue;
        this.pendingTarget = target;

        // A previously shown document is detached and closed before the new issue replaces it, and
        // mainDoc is reset so that mergePages builds a new one.
        if (mainDoc != null) {
            try {
                Log.i(tag, "close doc");
                mergePending = false;
                closeDoc();
                mainDoc.close();
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
            mainDoc = null;
        }

        orientation = getContext().getResources().getConfiguration().orientation;

        setMode(orientation);

        // When the hash algorithm is missing, both entries stay null.
        try {
            passwords = new String[2];
            passwords[0] = AppUtils.hash("YOUR_PASSWORD_SALT" + "_" + issue.getDefaultIssue());
            passwords[1] = AppUtils.hash("YOUR_PASSWORD_SALT" + "_" + issue.getIdentifier());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Number of page files the store reports for the issue; it decides how many pages are
        // merged right away.
        int mergedPages = issueStore.getPdfPageCount(issue.getIdentifier());
        int loadedPages;
        String fileName;
        boolean isSingleDoc;

        if (isPreview) {
            // Preview shows only pages flagged as preview pages, followed by a synthetic entry
            // whose destination is the image that addPreviewPage writes and whose title is the
            // preview text.
            pages = new ArrayList<>();
            for (PDFPage page : issue.getPdfPages()) {
                if (page.isPreviewPage()) {
                    pages.add(page);
                }
            }
            PDFPage previewLastPage = new PDFPage();
            previewLastPage.setDestinationUrl(ResourceStorage.getPdfsDir(getContext(), issue.getIdentifier()) + "/" +
                    "last_preview_page" + ".jpg");
            previewLastPage.setTitle(getContext().getString(R2.string.previewText));
            pages.add(previewLastPage);
            isSingleDoc = issueStore.isDownloadedPreview(issue.getIdentifier());
            fileName = "pdf_preview_pages.pdf";
        } else {
            pages = issue.getPdfPages();
            isSingleDoc = issueStore.isDownloaded(issue.getIdentifier());
            fileName = "pdf_full_pages.pdf";
        }
        // Stories are indexed before the gallery and listeners can ask for them.
        indexStories(issue);

        if (gallery != null && pages != null && pages.size() > 0)
            gallery.setData(this, pages, passwords, issue.getIdentifier(), preview, pageSelectedListener);

        // With a downloaded single document every page counts as loaded; otherwise the count is
        // capped by the list size, so 20 entries with 12 reported files merge 12 now and the rest
        // when the reader reaches page 12.
        if (isSingleDoc) {
            loadedPages = pages.size();
        } else {
            loadedPages = mergedPages > pages.size() ? pages.size() : mergedPages;
        }

        // Opens the saved combined file when the issue is downloaded or every page file is
        // present; a missing file or a failed open falls back to merging the individual page
        // files.
        if (isSingleDoc || mergedPages >= pages.size()) {
            File file = new File(ResourceStorage.getPdfsDir(getContext(), issue.getIdentifier())
                    + "/" + fileName);
            Log.i(tag, "path doc :" + file.getAbsolutePath());
            if (file.exists()) {
                try {
                    setMainDoc(file.getAbsolutePath(), true);
                    setMode(orientation);
                    updatePageLayout();

                    if (loadingDialog != null) {
                        Log.i(tag, "dialog hide, file exist");
                        loadingDialog.setVisibility(GONE);
                    }

                    // On this path the target is applied at once; on the merge path it waits until
                    // MergePagesTask has merged the whole list.
                    if (target != null) navigateTo(target);
                } catch (PDFNetException e) {
                    e.printStackTrace();
                    mergePages(0, loadedPages);
                }
            } else {
                mergePages(0, loadedPages);
            }
        } else {
            mergePages(0, loadedPages);
        }
    }

    /**
     * A position of -1 means navigate by story: the first folio in the story's folio number is
     * used, so "12,13" goes to folio "12"; without one, the folio is looked up by story id, and an
     * empty result leaves the page unchanged.
     */
    private void navigateTo(IssueLoadRequest target) {
        int num = target.getPosition();
        if (num != -1) {
            gotoPage(num);
        } else {
            Story story = target.getStory();
            if (story != null) {
                String folio = story.getFolioNumber();
                Log.i(tag, "filioNuber =" + folio);
                if (folio != null && !folio.isEmpty()) {
                    gotoFolio(folio.split(",")[0]);
                } else {
                    folio = folioForStory(story.getId());
                    if (!folio.isEmpty()) {
                        gotoFolio(folio);
                    }
                }
            }
        }
    }

    /*
         Merge not using true PDF merge, but insert pages from other docs
     */
    public void mergePages(final int start, int end) {
        if (loadingDialog != null) {
            Log.i(tag, "dialog show, mergePages");
            loadingDialog.setVisibility(VISIBLE);
        }
        int pStart = start;
        int pEnd = end;

        Log.w(tag, "merge page from " + pStart + " to " + pEnd);
        // Set before merging starts; the page change listener compares it with the current page to
        // decide when to merge more.
        mergeProgress = pEnd;

        //set new main doc for 1st load
        if (mainDoc == null && pStart == 0) {
            try {
                Log.w(tag, "set mainDoc. PDFs : " + pages.get(0).getName() + "pdfs size :" + pages.size());
                setMainDocFromPage(pages.get(0), (pEnd >= pages.size()));
                setMode(orientation);
                pStart++;
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }

        // If the first page fails its checksum, mainDoc stays null, no task is queued, progress
        // returns to 0 and the loading dialog stays visible.
        if (mainDoc != null) {
            Log.w(tag, "mainDoc ok");
            Log.w(tag, "executeTask PDFPageMerge");

            execute(new MergePagesTask(mainDoc, pStart, pEnd, orientation));
        } else {
            Log.w(tag, "set mainDoc failed");
            mergeProgress = 0;
        }

    }

    /**
     * Both navigation calls are queued behind any merge, so the target page exists in the document
     * before the jump.
     */
    public void gotoFolio(String folio) {
        execute(new GotoPageTask(folio));
    }

    public void gotoPage(int page) {
        execute(new GotoPageTask(page));
    }

    /*
        set main PDFDoc
     */
    public void setMainDoc(String filePath, boolean isFullDoc) throws PDFNetException {
        mainDoc = new PDFDoc(filePath);
        if (!mainDoc.initStdSecurityHandler(passwords[1])) {
            mainDoc.initStdSecurityHandler(passwords[0]);
        }
        Log.w(tag, "setMainDoc, page: " + mainDoc.getPageCount());
        this.merged = isFullDoc;
    }

    /*
        set main PDFDoc
     */
    public void setMainDocFromPage(PDFPage page, boolean isFullDoc) throws PDFNetException {
        Log.w(tag, "page.getDestinationUrl() : " + page.getDestinationUrl() + " - page.getCheckSum() :" + page.getCheckSum());
        boolean isValid = ResourceStorage.matchesChecksum(page.getDestinationUrl(), page.getCheckSum(), false);
        Log.w(tag, "verifyChecksum : " + isValid);
        if (isValid) {
            mainDoc = new PDFDoc(page.getDestinationUrl());
            if (!mainDoc.initStdSecurityHandler(passwords[1])) {
                mainDoc.initStdSecurityHandler(passwords[0]);
            }
            if (gallery != null) gallery.onPageMerged(page);
            this.merged = isFullDoc;
        }
    }

    public PDFDoc getMainDoc() {
        return mainDoc;
    }

    /*
        current page on screen
     */
    PageChangeListener pageChangeListener = new PageChangeListener() {
        @Override
        public void onPageChange(int old, int cur, int state) {
            // Only callbacks with state 1 are handled; the others are ignored.
            if (state == 1) {
                try {
                    // cur is one-based, so the page on screen is pages.get(cur - 1); in landscape
                    // an odd cur past the cover is the right page of a spread, and the left page
                    // is added before it.
                    if (cur > 0 && cur <= pages.size() && pages.get(cur - 1) != null && recordPageReadListener != null) {
                        ArrayList<PDFPage> readPages = new ArrayList<>();
                        readPages.clear();
                        readPages.add(pages.get(cur - 1));
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE && cur % 2 == 1 && cur > 1) {
                            readPages.add(0, pages.get(cur - 2));
                        }
                        // The listener reads the page on screen as readPages.get(0).
                        recordPageReadListener.onPdfPagesChanged(readPages, 0, issue.getAdItems());
                    }
                    // Continues merging when the reader arrives at the last merged page and the
                    // store reports more files: with mergeProgress 12, 20 reported files and cur
                    // 12, this calls mergePages(12, 20).
                    if (issueStore.getPdfPageCount(issue.getIdentifier()) > mergeProgress &&
                            mergeProgress == cur) {
                        mergePages(mergeProgress, issueStore.getPdfPageCount(issue.getIdentifier()));
                    }
                    if (gallery != null) gallery.selectPage(cur);
                    if (pageChangedListener != null) {
                        // The listener reads the page as a zero-based index into the issue's full page list.
                        pageChangedListener.onPageChanged(1, getCurrentStories(), issue, issue.getPdfPages().indexOf(pages.get(cur - 1)), StoryDataDisplay.PageType.STORY_VIEW, null);
                    }
                } catch (Exception e) {
                    Log.e(tag, " error: " + e);
                }

            }
        }
    };

    public void setOnIssueViewerPageChangedListener(IssueViewer.PageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public void setOnRecordPageReadAction(IssueViewer.StoryReadListener listener) {
        this.recordPageReadListener = listener;
    }

    private void logPage(int page) {
        Log.d(tag, "page index: " + page);
    }

    /**
     * A numeric folio goes to the binary search; a parse failure, or any exception raised inside
     * the binary search, falls back to the linear search.
     */
    private int findPageIndex(String folio) {
        int page = 0;
        // is numeric
        try {
            int number = Integer.parseInt(folio);
            page = binarySearchFolio(number);
        }
        // is non numeric
        catch (Exception e) {
            e.printStackTrace();
            // use normal search
            page = linearSearchFolio(folio);
        }
        return page;
    }

    /**
     * Returns the one-based position of the first entry whose folio equals the argument exactly,
     * so "A3" at index 2 gives 3; no match, or an empty list, gives 1.
     */
    private int linearSearchFolio(String folio) {
        boolean foundIt = false;
        int index = -1;

        while (!foundIt && index < pages.size() - 1) {
            index++;
            if (folio.equals(pages.get(index).getFolio())) {
                foundIt = true;
            }

        }

        return foundIt ? index + 1 : 1;
    }

    /**
     * Only consulted in preview, where the list holds just some of the folios; outside preview it
     * returns false without looking at the list.
     */
    private boolean hasFolio(int number) {
        if (preview) {
            boolean result = false;
            for (PDFPage page : pages) {
                if (String.valueOf(number).equals(page.getFolio())) {
                    result = true;
                    break;
                }
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Binary search over folio numbers, assuming the numeric folios rise with list position.
     * Entries with non-numeric folios are skipped forward by extra until a numeric one is found or
     * the list ends.
     * The result is one-based: a match at list index 4 returns 5.
     */
    private int binarySearchFolio(int folio) {
        int index = 0;
        int l = 0;
        int flag = 0;
        int r = pages.size() - 1;

        boolean previewHasFolio = hasFolio(folio);

        // In preview with the folio absent, the result is the numeric value of the current folio;
        // if that fails, it is the last entry's folio number, or 0 when that folio is null, and a
        // parse failure there reaches findPageIndex, which switches to the linear search.
        if (preview && !previewHasFolio) {
            try {
                index = Integer.parseInt(getCurrentFolioNumber());
            } catch (Exception err) {
                Log.d("searchBinary", err.toString());

                String last_folio_number = pages.get(pages.size() - 1).getFolio();
                index = (last_folio_number != null) ? Integer.parseInt(last_folio_number) : 0;
            }
        } else {
            // Trace for folios ["1","2","A","4","5"] searching 4: m = 2 hits "A", extra becomes 1,
            // entry 3 holds 4, so index is 3 and the method returns 4.
            while (l <= r && flag == 0) {
                int m = (l + r) / 2;
                int extra = 0;

                boolean foundM = false;
                int numberInPdfPage = Integer.MAX_VALUE;
                // Keeps stepping right past entries whose folio is not a number; with none up to
                // the end, the entry counts as past the wanted folio.
                while (!foundM && m + extra < pages.size()) {
                    try {
                        numberInPdfPage = Integer.parseInt(pages.get(m + extra).getFolio());
                        foundM = true;
                    } catch (Exception e) {
                        extra++;
                    }
                }

                if (numberInPdfPage > folio) {
                    // When every entry from m to the end is non-numeric, numberInPdfPage stays at
                    // Integer.MAX_VALUE and the search narrows to the left half.
                    r = m - 1;
                } else if (numberInPdfPage < folio) {
                    // l moves past the skipped non-numeric entries as well, since they were
                    // already examined.
                    l = m + extra + 1;
                } else {
                    index = m + extra;
                    flag = 1;
                }
            }

            // With no match index stays 0, so the result is 1, the first page.
            index++;
        }

        return index;
    }

    /**
     * Paints one rectangle covering the page from (0, 0) to its width and height, filled and
     * stroked with the given RGB colour, components from 0 to 1; it is called with black for pages
     * that fail to merge and with white for the preview background.
     */
    private void fillPage(Page page, double red, double green, double blue) throws PDFNetException {
        ElementBuilder elementBuilder = new ElementBuilder();  // Used to build new Element objects.
        ElementWriter elementWriter = new ElementWriter();    // Used to write Elements to the page.

        elementWriter.begin(page);
        elementBuilder.pathBegin();

        Element element = elementBuilder.createRect(0, 0, page.getPageWidth(), page.getPageHeight());
        element.setPathFill(true);
        element.setPathStroke(true);
        element.setPathClip(false);

        element.getGState().setFillColorSpace(ColorSpace.createDeviceRGB());
        element.getGState().setStrokeColorSpace(ColorSpace.createDeviceRGB());

        element.getGState().setStrokeColor(new ColorPt(red, green, blue));
        element.getGState().setFillColor(new ColorPt(red, green, blue));

        elementWriter.writePlacedElement(element);
        elementWriter.end();
    }

    public ArrayList<Story> getCurrentStories() {
        ArrayList<Story> result = new ArrayList<>();
        // In preview the last document page is the generated closing page, which has no stories.
        if (preview && getCurrentPage() >= getPageCount()) {
            return result;
        }
        // Landscape collects the current page's stories and those of the even page of the same
        // pair, skipping the first and last pages and duplicates: at current page 5 it reads
        // entries 4 and 3.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int page = getCurrentPage();
            if (page != 1 && page != getPageCount()) {
                ArrayList<Story> left = storiesFor(pages.get(page - 1));
                if (left != null) {
                    result.addAll(left);
                }
            }
            page = (page % 2 == 0) ? page : page - 1;
            if (page != 1 && page != getPageCount()) {
                ArrayList<Story> right = storiesFor(pages.get(page - 1));
                if (right != null) {
                    for (int i = 0; i < right.size(); i++) {
                        if (!result.contains(right.get(i))) {
                            result.add(right.get(i));
                        }
                    }
                }
            }
        } else {
            // Portrait shows one page, so only the current page's stories are returned.
            ArrayList<Story> stories = storiesFor(pages.get(getCurrentPage() - 1));
            if (stories != null) {
                result.addAll(stories);
            }
        }
        return result;
    }

    /**
     * Returns null when the page is null or its folio has no indexed stories, and callers check
     * for that.
     */
    private ArrayList<Story> storiesFor(PDFPage page) {
        ArrayList<Story> result = null;
        if (page != null) {
            result = storiesByFolio.get(page.getFolio());
        }
        return result;
    }

    /**
     * Each story is filed under every comma-separated folio in getFolios, so "12,13" puts it under
     * "12" and "13"; parts are used as they are, without trimming.
     */
    private void indexStories(Issue issue) {
        storiesByFolio.clear();
        for (Section section : issue.getSections()) {
            for (Story story : section.getStories()) {
                String[] folios = story.getFolios().split(",");
                for (String folio : folios) {
                    if (storiesByFolio.containsKey(folio)) {
                        storiesByFolio.get(folio).add(story);
                    } else {
                        ArrayList<Story> list = new ArrayList<>();
                        list.add(story);
                        storiesByFolio.put(folio, list);
                    }
                }
            }
        }
    }

    /**
     * Returns the first folio of the first story with this id, or an empty string when no story
     * matches.
     */
    public String folioForStory(String storyID) {
        for (Section section : issue.getSections()) {
            for (Story story : section.getStories()) {
                if (story.getId().equals(storyID)) {
                    String folios = story.getFolioNumber();
                    return folios.split(",")[0];
                }
            }
        }

        return "";
    }

    /**
     * Reads the orientation from the resources rather than from the stored field; landscape steps
     * back two positions, so current page 5 gives the folio of entry 3, and portrait steps back
     * one.
     */
    public String getCurrentFolioNumber() {
        int current_page = getCurrentPage();

        int currently_visible_page = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? current_page - 2 : current_page - 1;

        return pages.get(currently_visible_page).getFolio();
    }

    /**
     * Orientation values other than landscape and portrait leave the presentation mode as it is.
     */
    private void setMode(int orientation) {
        Log.d(tag, Thread.currentThread().getStackTrace()[2].getMethodName() + " " + orientation);
        // two-page presentation in landscape, single page in portrait
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPagePresentationMode(5);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPagePresentationMode(1);
        }
    }

    private void setRTL(boolean rightToLeft) {
        Log.d(tag, Thread.currentThread().getStackTrace()[2].getMethodName() + " " + rightToLeft);
        setRightToLeftLanguage(rightToLeft);
    }

    /**
     * Always false, so loadIssue sets left-to-right page order.
     */
    private boolean isRightToLeft() {
        return false;
    }

    /**
     * The int constructor leaves targetFolio null, which is how run tells a page jump from a folio
     * jump; the lookup and the jump are posted from the executor to the UI thread.
     */
    class GotoPageTask implements Runnable {
        private String targetFolio;
        private int targetPage;

        public GotoPageTask(String folio) {
            this.targetFolio = folio;
        }

        public GotoPageTask(int page) {
            this.targetPage = page;
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    int page = 0;
                    if (targetFolio == null) {
                        page = targetPage;
                    } else {
                        page = findPageIndex(targetFolio);
                        // The search result is a one-based list position. Outside preview it is
                        // mapped to that entry's own page index; in preview it is used as it is.
                        if (!preview) {
                            page = pages.get(page - 1).getPageIndex();
                        }
                    }

                    Log.w(tag, "gotopage " + page);
                    // In landscape an even page past the cover moves to the following odd page,
                    // the number the page listener treats as the right page of a spread, so 6
                    // becomes 7 unless it is within the last two entries; page 0 becomes 1 in both
                    // orientations.
                    if ((page != 0 && page != 1) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (page % 2 == 0 && page < pages.size() - 1) {
                            page++;
                        }
                    } else if (page == 0) {
                        page = 1;
                    }

                    logPage(page);
                    setCurrentPage(page);
                }
            });
        }
    }

    /**
     * Removes document page 1 and, outside preview, the last page; it runs when removeFirst is set
     * or a merge is pending on a non-null document, and only a pending-merge run clears
     * mergePending.
     */
    class RemovePagesTask implements Runnable {
        private PDFDoc doc;
        private boolean removeFirst, relayout;

        public RemovePagesTask(PDFDoc doc, boolean removeFirst, boolean relayout) {
            this.doc = doc;
            this.removeFirst = removeFirst;
            this.relayout = relayout;
        }

        @Override
        public void run() {
            if (removeFirst || (mergePending && doc != null)) {

                try {
                    doc.pageRemove(doc.getPageIterator(1));
                    if (!preview) {
                        doc.pageRemove(doc.getPageIterator(doc.getPageCount()));
                    }
                    if (!removeFirst) {
                        mergePending = false;
                    }
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
                // saveMergedDoc runs this task directly with relayout off, since it trims a
                // private copy that is never shown.
                if (relayout) {
                    updatePageLayout();
                }
            }
        }
    }

    /*
        main task yo merge pages to a complete PDFDoc
     */
    class MergePagesTask implements Runnable {
        private PDFDoc doc;
        private int startPage, endPage;
        private int orientation;

        public MergePagesTask(PDFDoc doc, int startPage, int endPage, int orientation) {
            this.doc = doc;
            this.startPage = startPage;
            this.endPage = endPage;
            this.orientation = orientation;
        }

        @Override
        public void run() {
            Log.i(tag, "PDFPageMerge run"
                    + "executorService.isShutdown() :" + executor.isShutdown()
                    + "doc :" + doc
                    + "pdfPages :" + pages);
            // Returns without touching downloads when the view has been destroyed, the document is
            // missing or there is no page list.
            if (executor.isShutdown() || doc == null || pages == null) {
                return;
            }
            // Downloads for the running issue are paused while pages are inserted and resumed at
            // the end of run, on the normal path and after a break.
            DownloadPoolManager.pauseRunningIssue();

            final int pStart = startPage;
            int pEnd = endPage;
            int max = pages.size();
            pEnd = (pEnd > max ? max : pEnd);
            // remain counts entries not yet merged; a checksum failure subtracts it from
            // mergeProgress, so a run over entries 1 to 11 that fails at entry 5 leaves
            // mergeProgress at 12 - 7 = 5, and the listener restarts merging at page 5.
            int remain = pEnd - pStart;
            PDFPage page;
            for (int i = pStart; i < pEnd; i++) {

                page = pages.get(i);

                // In preview the last list entry is the synthetic closing page, which is drawn
                // here instead of read from a file.
                if (preview && i == max - 1) {
                    addPreviewPage(page);
                    remain--;
                } else {
                    try {
                        PDFDoc pdfDocTmp = new PDFDoc(page.getDestinationUrl());
                        try {
                            if (!pdfDocTmp.initStdSecurityHandler(passwords[1])) {
                                pdfDocTmp.initStdSecurityHandler(passwords[0]);
                            }
                            // Inserting before page i + 1 keeps list order: list entry i becomes
                            // document page i + 1, because the first entry is already page 1 of
                            // the main doc. The document may be on screen, so it is locked while
                            // it changes.
                            doc.lock();
                            try {
                                doc.insertPages(i + 1, pdfDocTmp, 1, pdfDocTmp.getPageCount(), 0, null);
                            } finally {
                                doc.unlock();
                            }
                        } finally {
                            pdfDocTmp.close();
                        }

                        if (gallery != null) gallery.onPageMerged(page);

                        remain--;
                        Log.w(tag, "merged page " + page.getFolio());
                    } catch (PDFNetException e) {
                        // A file that fails to open despite a matching checksum is replaced by a
                        // black page with the size of the main document's first page, so later
                        // pages keep their positions.
                        if (ResourceStorage.matchesChecksum(page.getDestinationUrl(), page.getCheckSum(), false)) {
                            Log.w(tag, "failed to merge page " + page.getFolio() + ", insert blank page instead");
                            try {
                                PDFDoc pdfDocTmp = new PDFDoc();
                                Page mainFirstPage = doc.getPage(1);
                                Page blank = doc.pageCreate(mainFirstPage.getVisibleContentBox());
                                fillPage(blank, 0, 0, 0);
                                pdfDocTmp.pagePushFront(blank);
                                doc.lock();
                                try {
                                    doc.insertPages(i + 1, pdfDocTmp, 1, pdfDocTmp.getPageCount(), 0, null);
                                } finally {
                                    doc.unlock();
                                }
                                pdfDocTmp.close();
                            } catch (PDFNetException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // A checksum mismatch stops the batch, because later insert positions
                            // would no longer match the list.
                            Log.w(tag, "failed to merge page " + page.getFolio() + ", checksum problem");
                            mergeProgress -= remain;
                            break;
                        }
                    }
                }
            }

            // Posted, so the view picks up the inserted pages after every batch, complete or not.
            updatePageLayout();

            // Only a merge that reaches the end of the list saves the combined file, hides the
            // dialog and applies the pending target; the UI work is posted because this runs on
            // the worker thread.
            if (mergeProgress >= max) {
                try {
                    merged = true;
                    saveMergedDoc(doc, max, issue.getIdentifier());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                Log.i(tag, "dialog hide, merge finish");
                                loadingDialog.setVisibility(GONE);
                            }
                            if (pendingTarget != null) navigateTo(pendingTarget);
                        }
                    });
                }
            }

            DownloadPoolManager.resumeRunningIssue();
        }

        /**
         * Copies every page into a new document, trims it with RemovePagesTask when it has more
         * pages than the list, and overwrites the file loadIssue opens next time; a copy with
         * fewer pages than the list is not saved.
         */
        private void saveMergedDoc(PDFDoc doc, int maxValue, String issueID) throws PDFNetException {
            PDFDoc copy = new PDFDoc();
            copy.insertPages(1, doc, 1, doc.getPageCount(), 0, null);

            if (copy.getPageCount() >= maxValue) {

                if (copy.getPageCount() > maxValue) {
                    new RemovePagesTask(copy, true, false).run();
                }

                File file = new File(ResourceStorage.getPdfsDir(getContext(), issue.getIdentifier()) + "/" +
                        (preview ? "pdf_preview_pages.pdf" : "pdf_full_pages.pdf"));
                if (file.exists()) {
                    file.delete();
                }

                copy.save(file.getAbsolutePath(), 0, null);

                copy.close();
            }
        }

        /**
         * Builds the closing preview page at the size of the main document's first page, draws the
         * cover and four centred text lines, exports it as the image set as the synthetic entry's
         * destination in loadIssue, and appends it to the end of the document.
         */
        private void addPreviewPage(PDFPage info) {
            try {
                ElementBuilder eb = new ElementBuilder();
                ElementWriter ew = new ElementWriter();
                Page firstPage = doc.getPage(1);
                Page page = doc.pageCreate(firstPage.getVisibleContentBox());

                double pw = page.getPageWidth();
                double ph = page.getPageHeight();

                //Fill background
                fillPage(page, 1, 1, 1);

                ew.begin(page);

                //Draw cover image
                double currentY = 0;
                try {
                    String previewCoverPath = ResourceStorage.getIssueDir(getContext(), issue.getIdentifier()) +
                            "/" + ResourceStorage.getFileName(issue.getCoverThumb());
                    Log.w(tag, "create preview page, cover url: " + previewCoverPath);
                    Image img = Image.create(doc.getSDFDoc(), previewCoverPath);
                    double w = page.getPageWidth() / 2;
                    double h = img.getImageHeight() * w / img.getImageWidth();
                    // PDF coordinates start at the bottom left, so this puts the image top 50
                    // units below the page top; on a 612 by 792 page a 1000 by 1300 cover is drawn
                    // 306 wide and 397.8 high at y = 344.2.
                    currentY += (ph - h - 50);


                    double x = (page.getPageWidth() - w) / 2;
                    ew.writePlacedElement(eb.createImage(img, x, currentY, w, h));

                } catch (PDFNetException e) {
                    e.printStackTrace();
                }

                // Begin writing text to the page
                Element element = eb.createTextBegin(Font.create(doc, Font.e_times_roman), 10);
                element.getGState().setFillColorSpace(ColorSpace.createDeviceRGB());
                element.getGState().setFillColor(new ColorPt(0, 0, 0));
                ew.writeElement(element);

                //Draw title
                element = eb.createTextRun(getContext().getResources().getString(R2.string.preview_header_title));

                // Text begins at size 10, so scaling by ratio * ph / 10 gives an effective size of
                // ratio * ph, about 18.76 units on a 792-unit page; x centres the run using its
                // scaled length.
                double scalePT = 0.02368421052631579 * ph / 10;
                // Each line steps down by a fixed share of the page height, about 31.26 units on a
                // 792-unit page, and the baseline sits one effective font size below that.
                currentY -= 0.039473684210526314 * ph;
                element.setTextMatrix(scalePT, 0, 0, scalePT, (pw - element.getTextLength() * scalePT) / 2, currentY - 10 * scalePT);
                ew.writeElement(element);

                //Draw sub title
                element = eb.createTextRun(AppConfig.PREVIEW_SUBTITLE);
                scalePT = 0.031578947368421054 * ph / 10;
                currentY -= 0.039473684210526314 * ph;
                element.setTextMatrix(scalePT, 0, 0, scalePT, (pw - element.getTextLength() * scalePT) / 2, currentY - 10 * scalePT);
                ew.writeElement(element);

                //Draw issue name
                element = eb.createTextRun(issue.getIssueName());
                scalePT = 0.02631578947368421 * ph / 10;
                // The issue name gets one and a half steps of spacing above it.
                currentY -= 0.039473684210526314 * ph * 1.5;
                element.setTextMatrix(scalePT, 0, 0, scalePT, (pw - element.getTextLength() * scalePT) / 2, currentY - 10 * scalePT);
                ew.writeElement(element);

                //Draw preview edition text
                element = eb.createTextRun(getContext().getResources().getString(R2.string.preview_edition_text));
                element.getGState().setFillColorSpace(ColorSpace.createDeviceRGB());
                element.getGState().setFillColor(new ColorPt(0.12941, 0.58824, 0.95294));
                scalePT = 0.02368421052631579 * ph / 10;
                currentY -= 0.039473684210526314 * ph;
                element.setTextMatrix(scalePT, 0, 0, scalePT, (pw - element.getTextLength() * scalePT) / 2, currentY - 10 * scalePT);
                ew.writeElement(element);

                element = eb.createTextEnd();
                ew.writeElement(element);

                // flush the content stream
                ew.end();

                //Save as image
                try {
                    PDFDraw pdfDraw = new PDFDraw();
                    File filePreview = new File(ResourceStorage.getPdfsDir(getContext(), issue.getIdentifier()) +
                            "/" + "last_preview_page" + ".jpg");

                    if (filePreview.exists()) {
                        filePreview.delete();
                    }

                    // The gallery loads the synthetic entry from this image, so it is written
                    // before onPageMerged is called.
                    pdfDraw.export(page, filePreview.getAbsolutePath());

                    if (gallery != null) gallery.onPageMerged(info);

                } catch (PDFNetException e) {
                    e.printStackTrace();
                }

                // The page is appended while the document is locked, because the view may be
                // drawing it.
                doc.lock();
                try {
                    doc.pagePushBack(page);
                } finally {
                    doc.unlock();
                }
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }

    private final Handler handler = new Handler();
    /**
     * The tracker, once posted to the handler, checks the heap every 3000 ms.
     */
    private final int memoryCheckInterval = 3000; // in ms
    private final int lowMemoryPercent = 40;
    private Runnable memoryTracker = new Runnable() {
        public void run() {
            try {
                Log.e("PDFView", "max: " + Runtime.getRuntime().maxMemory() / 1024 / 1024 +
                        "\ntotal: " + Runtime.getRuntime().totalMemory() / 1024 / 1024 +
                        "\nfree: " + Runtime.getRuntime().freeMemory() / 1024 / 1024);
                // Purges when used heap reaches 40 percent of the limit, about 205 MB for a 512 MB
                // limit, and then schedules itself again whether or not it purged.
                if (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() >= Runtime.getRuntime().maxMemory() * lowMemoryPercent / 100) {
                    Log.e("PDFView onLowMemory", "memoryTracker =========================");
                    purgeMemory();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.postDelayed(this, memoryCheckInterval);
        }
    };
}
