/*
 * Robolectric tests for the text-mode reader. Each test starts HomeActivity and opens an issue
 * through showIssue or openIssue, then inspects the pager, its live page fragments and their
 * WebViews. The helpers find a page's fragment by the display object at a pager position, then
 * read the URL its WebView last loaded. A link is fed to the page's WebViewClient the way its
 * script would follow it. The pages build asynchronously, so each check waits with waitFor. The
 * helpers share one activity controller per test, and open creates it only when none exists.
 */
package com.garrotor.android.core.readerView;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.activity.WebViewActivity;
import com.garrotor.amreader.dialogs.IssueDialog;
import com.garrotor.amreader.fragments.IssueFragment;
import com.garrotor.android.core.download.DownloadPoolManager;
import com.garrotor.android.core.download.PausableThreadPool;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.IssueLoadRequest;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.readerView.itemView.ContactUsFragment;
import com.garrotor.android.core.readerView.itemView.CustomWebView2;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.app3063.R;
import com.garrotor.testing.AppTestBase;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader in text mode as HomeActivity hosts it: IssueFragment drives IssueViewer, whose
 * AMReaderView pages through cover, stories, ads and the thanks page. Issue 101 (design "1"):
 * cover, 1011, its ad, 1012, thanks. The preview of 102 (Reader 4): cover, 1021, its ad, thanks.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewTest extends AppTestBase {

    /**
     * Shared by the helpers for the whole test. open builds it only while it is null, so a test
     * that sets it up first (or nulls it after a destroy) decides whether open reuses an activity
     * or starts a fresh one.
     */
    private ActivityController<HomeActivity> home;

    /** Opens the issue in text mode at the story (or the cover) and waits for its pages. */
    private AMReaderView open(String id, boolean preview, Story story) throws Exception {
        // Reused when already built, so work done on the activity beforehand, such as stopping the
        // server, still applies to the issue opened here.
        if (home == null) home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The second argument is the starting pager position (the background test passes 4 and
        // lands on 4). The PDF tests pass 1 as the third argument for PDF mode; 0 here gives the
        // text reader.
        home.get().showIssue(id, 0, 0, preview, story);
        // The view, its adapter and a first child all appear asynchronously, so every check is
        // needed before reader() can be used safely by the caller.
        waitFor("the pages", 10000, () -> reader() != null && reader().getAdapter() != null
                && reader().getChildCount() > 0);
        return reader();
    }

    private AMReaderView reader() {
        return (AMReaderView) home.get().findViewById(R.id.reader_view);
    }

    private IssueFragment issueFragment() {
        return (IssueFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    /** The live fragment of the page at the position. */
    private Fragment page(int position) {
        // Fragments are matched by identity of their "storyDataDisplay" argument against the
        // display at the position. ContactUsFragment has no such argument, so it matches whenever
        // the requested position is the thanks page. Null entries in the fragment list are
        // skipped. Returns null when the page has no live fragment yet, which callers rely on
        // inside waitFor.
        StoryDataDisplay display = reader().getCurrListStoryDisplay().get(position);
        for (Fragment f : issueFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof ContactUsFragment ? display.getPageType() == StoryDataDisplay.PageType.THANKS_PAGE
                    : f != null && f.getArguments().getParcelable("storyDataDisplay") == display) {
                return f;
            }
        }
        return null;
    }

    private WebView webView(int position) {
        return (WebView) page(position).getView().findViewById(R.id.custom_web_view);
    }

    /** What the story page at the position loaded last, null before it loads. */
    private String url(int position) {
        // The shadow records every loadUrl string, including javascript: calls, so this also shows
        // what the view last told the page.
        return shadowOf(webView(position)).getLastLoadedUrl();
    }

    /** The page asks the app for something, as its script does by following an amreader: link. */
    private void request(int position, String link) {
        // The client is called directly and its return value is ignored; the checks look only at
        // what the app does afterwards (activities started, dialogs, page changes).
        shadowOf(webView(position)).getWebViewClient().shouldOverrideUrlLoading(webView(position), link);
    }

    private String waitForUrl(int position, String part) throws Exception {
        // Polls because the page loads its URL only after its files are ready; the URL is read
        // again after the wait.
        waitFor("page " + position + " with " + part, 10000, () -> url(position) != null && url(position).contains(part));
        return url(position);
    }

    private Story story(String issueId, String storyId) {
        // Only the issue's first section is searched; returns null for a story outside it.
        for (Story s : controller.getIssue(issueId).getSections().get(0).getStories()) {
            if (s.getId().equals(storyId)) return s;
        }
        return null;
    }

    /** The page's file exists; the hash is dropped. */
    private static void assertFileOf(String url) {
        File file = new File(url.substring("file://".length(), url.indexOf('#')));
        assertTrue(file.getPath(), file.isFile());
    }

    @Test
    public void legacyIssueOpensAtCoverThenLoadsDesignPages() throws Exception {
        // Issue 101 opens on its cover at position 0. The story at position 1 is loaded only once
        // the pager moves there.
        download("101", false);
        AMReaderView reader = open("101", false, null);
        assertEquals(0, reader.getCurrentItem());
        assertEquals(StoryDataDisplay.PageType.COVER, reader.getCurrListStoryDisplay().get(0).getPageType());
        assertTrue(new File(ResourceStorage.getIssueDir(app, "101"), "cover-101.jpg").isFile());
        waitFor("the cover", 10000, () -> ((ImageView) page(0).getView()).getDrawable() != null);
        reader.setCurrentItem(1);
        String url = waitForUrl(1, "storyID=1011");
        String issueDir = ResourceStorage.getIssueDir(app, "101");
        // The design page gets its arguments in the hash: issue, table of contents id s101, story,
        // story order 0, font size 14 and mode 0.
        assertEquals("file://" + ResourceStorage.getIssuesDir(app) + "/designs/classic/layouts/story-portrait.html"
                + "#issueID=101&tocID=s101&storyID=1011&storyOrder=0&fontSize=14&mode=0", url);
        assertFileOf(url);
        assertTrue(new File(issueDir, "s101.js").isFile());
        assertTrue(new File(issueDir, "1011/story.html").isFile());
        // The host fragment learns of the page change asynchronously, so its story list is polled
        // before it is read.
        waitFor("the page change at the host", 5000, () -> issueFragment().getStories() != null);
        assertEquals("1011", issueFragment().getStories().get(0).getId());

        // An http hyperlink starts an activity carrying the address as "url". A mailto link starts
        // a chooser whose wrapped intent holds the address. A media link shows a dialog.
        request(1, "amreader:hyperlink/http://localhost/x");
        assertEquals("http://localhost/x", shadowOf(home.get()).getNextStartedActivity().getStringExtra("url"));
        request(1, "amreader:hyperlink/mailto:ed@localhost");
        Intent mail = shadowOf(home.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ed@localhost", mail.getData().getSchemeSpecificPart());
        request(1, "amreader:media/gallery:photo-b.jpg");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The story link in a story's body, as the page's script hands it on. */
    private String link(String storyId) {
        // Takes the first href value in the story body; 6 is the length of href=". For example, a
        // body with <a href="x"> gives "amreader:hyperlink/x".
        String body = story("101", storyId).getBody();
        int start = body.indexOf("href=\"") + 6;
        return "amreader:hyperlink/" + body.substring(start, body.indexOf('"', start));
    }

    @Test
    public void storyLinksOpenADownloadedStoryOrOfferTheIssue() throws Exception {
        download("101", false);
        open("101", false, null).setCurrentItem(1);
        waitForUrl(1, "storyID=1011");
        // Story 1012 sits at position 3, after 1011 at 1 and its ad at 2, so following 1011's link
        // must move the pager there instead of starting an activity.
        request(1, link("1011"));
        waitFor("the linked story", 5000, () -> reader().getCurrentItem() == 3);
        waitForUrl(3, "storyID=1012");
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // The link in 1012 is expected to show an IssueDialog rather than move the pager or start
        // an activity.
        request(3, link("1012"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof IssueDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /** Records whether a page switches WebView debugging on for the process. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Static because the shadowed method is static. A static also outlives a single test, so
         * the test resets it before use.
         */
        static boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            // Replaces the platform call and only records the requested value.
            enabled = on;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void reader4PreviewOpensAtStoryWithHashArguments() throws Exception {
        DebuggingShadow.enabled = false;
        // Built before the download because the reader package file is expected to appear under
        // the issues folder once the activity is up.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        File readerPage = new File(ResourceStorage.getIssuesDir(app), "reader2/reader4.html");
        waitFor("the reader package", 10000, readerPage::isFile);
        download("102", true);
        // Opening the preview with story 1021 should land on position 1, after the cover.
        AMReaderView reader = open("102", true, story("102", "1021"));
        waitFor("the story", 5000, () -> reader.getCurrentItem() == 1);
        // Four pages: cover, 1021, its ad and the thanks page.
        assertEquals(4, reader.getReaderViewAdapter().getCount());
        String url = waitForUrl(1, "reader4.html");
        // Only a prefix is compared because the value of navigate is left open. The title is
        // URL-encoded, a space becoming %20.
        assertTrue(url, url.startsWith("file://" + readerPage.getPath()
                + "#issueID=102&tocID=s102&storyID=1021&orientation=portrait&mode=0&fontSize=14"
                + "&issueTitle=Summer%202026&designPath=/designs/modern&navigate="));
        assertFileOf(url);
        assertFalse("debugging on in a build that is not debuggable", DebuggingShadow.enabled);
        String issueDir = ResourceStorage.getIssueDir(app, "102");
        assertTrue(new File(issueDir, "toc-s102.js").isFile());
        assertTrue(new File(issueDir, "story-1021.js").isFile());

        // A swipe on a phone turns the story's column and tells the page once.
        WebView columns = webView(1);
        ((CustomWebView2) columns).setMaxItem(3);
        // A leftward drag from x 300 to 100 in three events, all sharing one down time.
        long t = SystemClock.uptimeMillis();
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        // Lets the scroll animation run. The two computeScroll calls finish it; the page must be
        // told the new column only once.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        columns.computeScroll();
        columns.computeScroll();
        assertEquals("javascript:console.log(setCurrentPage(2));", url(1));
        // Overwrites the last URL, so if a further computeScroll sent setCurrentPage again the
        // next assertion would fail.
        columns.loadUrl("about:blank");
        columns.computeScroll();
        assertEquals("about:blank", url(1));
        // After a cancelled drag, a move within the touch slop does not scroll.
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 300, 100, 0));
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 100, 0));
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 200, 100, 0));
        // Taken after the cancelled drag. The next move is only 2 pixels (300 to 298), so the
        // position must not change.
        int scrollX = columns.getScrollX();
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 300, 100, 0));
        columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_MOVE, 298, 100, 0));
        assertEquals(scrollX, columns.getScrollX());
        // go-next moves the pager from the story at 1 to its ad at 2.
        request(1, "amreader:go-next");
        assertEquals(2, reader.getCurrentItem());
    }

    /** A second issue loading into the reader swaps the pages, their adapter and their list at once. */
    @Test
    public void secondIssueReplacesThePagesWhole() throws Exception {
        download("101", false);
        download("102", true);
        AMReaderView reader = open("101", false, null);
        // The reader sits on the cover, which has no story id.
        assertNull(reader.getCurrentStoryId());
        reader.loadIssue(new IssueLoadRequest(controller.getIssue("102"), true, 0, -1, null));
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this latch opens only
        // after tasks queued before it have run.
        CountDownLatch built = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(built::countDown);
        assertTrue(built.await(10, TimeUnit.SECONDS));
        // Even after that work has run, the adapter and the list must still be the first issue's
        // (five pages), matching each other until the swap happens.
        assertSame(reader.getAdapter(), reader.getReaderViewAdapter());
        assertEquals(5, reader.getCurrListStoryDisplay().size());
        // After the swap the adapter holds the preview's four pages, and it is still the same
        // object the reader reports, with 1021 at position 1.
        waitFor("the second issue", 10000, () -> reader.getAdapter().getCount() == 4);
        assertSame(reader.getAdapter(), reader.getReaderViewAdapter());
        assertEquals("1021", reader.getCurrListStoryDisplay().get(1).getStoryId());
    }

    /** The app goes to the background while an issue opens at its last page; the cover slides out of the pager. */
    @Test
    public void issueOpenedInTheBackgroundAtItsLastPage() throws Exception {
        download("101", false);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Position 4 is 101's last page, the thanks page. Pending transactions run first so the
        // reader fragment exists before the activity is paused, saved and stopped.
        home.get().showIssue("101", 4, 0, false, null);
        home.get().getSupportFragmentManager().executePendingTransactions();
        home.pause().saveInstanceState(new Bundle()).stop();
        waitFor("the pages", 10000, () -> reader().getAdapter() != null);
        // Lets posted work run while stopped; after resuming, the pager must still be at position
        // 4.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        home.start().resume();
        assertEquals(4, reader().getCurrentItem());
    }

    @Test
    public void adPageShowsDownloadedImageAndContactPageSendsFeedback() throws Exception {
        download("101", false);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Stopped after setup, so the ad image has to come from files already on disk. The port is
        // still used below to build the expected link.
        server.stop(); // the ad image can come only from the ads folder now
        open("101", false, null);
        // Position 2 is 1011's ad; clicking it opens WebViewActivity with the ad's link.
        ImageView ad = (ImageView) page(2).getView();
        waitFor("the ad image", 10000, () -> ad.getDrawable() != null);
        ad.performClick();
        Intent link = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:" + server.port() + "/files/pages/voucher.html", link.getStringExtra("url"));

        reader().setCurrentItem(4);
        waitFor("the thanks page", 5000, () -> page(4) != null && page(4).getView() != null);
        ((ViewGroup) page(4).getView()).getChildAt(1).performClick();
        Intent mail = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", sendTo.getScheme());
        assertEquals("feedback@localhost", sendTo.getData().getSchemeSpecificPart());
        assertEquals("Question and Feedback", sendTo.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void fontSizeAndNightModeReachThePagesAndSurviveARestart() throws Exception {
        download("101", false);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Opening at story 1012 lands on position 3 (cover, 1011, ad, 1012).
        home.get().openIssue(story("101", "1012"), false);
        waitFor("the story", 10000, () -> reader() != null && reader().getCurrentItem() == 3);
        waitForUrl(3, "storyID=1012");
        issueFragment().onFontSizeChanged(20);
        waitForUrl(3, "fontSize=20&mode=0");
        // With an ad page current, toggling night mode must still reload both story pages (1 and
        // 3) with mode=1.
        reader().setCurrentItem(2); // an ad page is current
        waitFor("the ad page", 5000, () -> reader().getCurrentPosition() == 2);
        issueFragment().onDayNightToggled();
        waitForUrl(1, "fontSize=20&mode=1");
        waitForUrl(3, "fontSize=20&mode=1");

        // The activity is destroyed and the field nulled, so open builds a new activity. The font
        // size and mode must come back from what was kept.
        home.pause().stop().destroy();
        home = null;
        open("101", false, story("101", "1011"));
        assertTrue(waitForUrl(1, "storyID=1011").endsWith("fontSize=20&mode=1"));
    }

    @Test
    public void storyNotYetDownloadedIsFetchedWhenItsPageIsShown() throws Exception {
        loadCatalogue();
        // An issue already downloading holds the preview's download back.
        DownloadPoolManager.addIssuePool("hold", new PausableThreadPool(1, 1, 1, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>()));
        File story = new File(ResourceStorage.getIssueDir(app, "102"), "1021/story.html");
        try {
            controller.downloadIssue("102", true);
            waitFor("the preview's sections", 10000, () -> DownloadPoolManager.runningIssueId.equals("hold")
                    && new File(ResourceStorage.getIssueDir(app, "102"), "story-1021.js").isFile());
            AMReaderView reader = open("102", true, null);
            // Page 1 has loaded nothing while its story file is missing; moving to it must fetch
            // the file and then load the page.
            assertNull(url(1));
            assertFalse(story.exists());
            reader.setCurrentItem(1);
            waitForUrl(1, "storyID=1021");
            assertTrue(story.isFile());
        } finally {
            // Releases the hold in every case so the preview's download can complete, and the last
            // wait checks that it does.
            DownloadPoolManager.finishRunningIssue();
        }
        waitFor("the rest of the preview", 30000, () -> controller.isDownloadedPreview("102"));
    }

    @Test
    public void displayOrderPlacesAdsAroundStoriesAndEndsWithThanks() {
        // Lenient Gson JSON. Stories sort by pageOrder as y, x, z. y has an "after" ad b. x has
        // two "before" ads, which come as a2 then a0.
        Issue issue = new Gson().fromJson("{id:'9',issue_name:'T',sections:[{id:'a',stories:["
                + "{id:'x',pageOrder:'2',accessType:0},{id:'y',pageOrder:'1',accessType:1}]},"
                + "{id:'b',stories:[{id:'z',pageOrder:'3',accessType:0}]}],adItems:["
                + "{storyId:'x',placement:'before',position:0,image:{url:'h/a0.jpg'}},"
                + "{storyId:'x',placement:'before',position:2,image:{url:'h/a2.jpg'}},"
                + "{storyId:'y',placement:'after',position:1,image:{url:'h/b.jpg'}},"
                + "{storyId:'z',placement:'after',position:1,image:{url:'h/c.gif'}}]}", Issue.class);
        StoryDisplayBuilder builder = new StoryDisplayBuilder();
        assertEquals("cover y b.jpg a2.jpg a0.jpg x z thanks", order(builder.buildDisplays(issue, false, 14, 0, app, false)));
        // With the last argument true, y (the only accessType 1 story) and its ad are left out.
        assertEquals("cover a2.jpg a0.jpg x z thanks", order(builder.buildDisplays(issue, false, 14, 0, app, true)));
        String enabled = AppConfig.thanksPageEnabled;
        // AppConfig is static, so the old value is put back in finally for the other tests.
        AppConfig.thanksPageEnabled = "false";
        try {
            assertEquals("cover a2.jpg a0.jpg x z", order(builder.buildDisplays(issue, false, 14, 0, app, true)));
        } finally {
            AppConfig.thanksPageEnabled = enabled;
        }
    }

    private static String order(ArrayList<StoryDataDisplay> displays) {
        // Each page becomes one token: "cover", the story id, the ad image's file name or
        // "thanks". Any other page type also gives "thanks". The trailing space is trimmed away.
        StringBuilder s = new StringBuilder();
        for (StoryDataDisplay d : displays) {
            switch (d.getPageType()) {
                case COVER: s.append("cover "); break;
                case STORY_VIEW: s.append(d.getStoryId()).append(' '); break;
                case ADS: s.append(ResourceStorage.getFileName(d.getAdItem().getImage().getUrl())).append(' '); break;
                default: s.append("thanks");
            }
        }
        return s.toString().trim();
    }
}
