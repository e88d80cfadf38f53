/*
 * Exercises IssueController, IssueDownloader, ResourceStorage and DownloadPoolManager against the
 * in-process content server. It checks the files written under each issue folder and the states
 * getIssueState reports. Most tests register an Events listener and use its onFirstProgress hook
 * to act in the middle of a download: cancelling, stopping, upgrading, or sampling the state while
 * files arrive. Some tests call the controller's file callbacks directly to drive completion
 * counting without a network, or build PausableThreadPool instances by hand to check which issue's
 * pool runs. After actions whose callbacks may still be under way, settle waits half a second
 * before asserting.
 */
package com.garrotor.android.core.files;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.download.DownloadPoolManager;
import com.garrotor.android.core.download.IssueDownloader;
import com.garrotor.android.core.download.PausableThreadPool;
import com.garrotor.android.core.files.IssueController.DownloadState;
import com.garrotor.android.core.model.AMFile;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.serviceAPI.DownloadStatus;
import com.garrotor.server.ContentServer;
import com.garrotor.testing.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Storing and downloading issues, through IssueController with the content server in-process. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestBase {

    /** Records the download callbacks; onFirstProgress runs once, at the first progress of a download. */
    private static class Events implements IssueController.DownloadListener {
        /**
         * Callback strings in arrival order, such as "prepared 101" or "Failed 101".
         */
        final List<String> log = new ArrayList<>();
        Runnable onFirstProgress;

        public void onDownloadPrepared(String id) { log.add("prepared " + id); }
        public void onDownloadCompleted(String id) { log.add("completed " + id); }
        public void onDownloadResult(DownloadStatus status, String id) { log.add(status + " " + id); }
        public void onIssueDeleted(String id) { log.add("deleted " + id); }
        public void onIssuePurchased(String id) { log.add("purchased " + id); }
        public void onProgress(String id, int count, int max, boolean isCancel) {
            log.add("progress " + id);
            // The hook is cleared before it runs. Tests therefore take a null onFirstProgress as
            // the sign that it has fired, and a hook that causes more progress cannot run twice.
            if (onFirstProgress != null) {
                Runnable r = onFirstProgress;
                onFirstProgress = null;
                r.run();
            }
        }
    }

    private Events listen() {
        Events events = new Events();
        controller.addDownloadListener(events);
        return events;
    }

    /**
     * Resolves a path relative to the issue's storage folder given by ResourceStorage.
     */
    private File issueFile(String issueId, String path) {
        return new File(ResourceStorage.getIssueDir(app, issueId), path);
    }

    /**
     * Reads the bytes the stub server serves from its content folder, relative to the working
     * directory, for a byte-for-byte comparison.
     */
    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(new File("stubs/server/content/files", path).toPath());
    }

    /** Lets callbacks still under way arrive. */
    private static void settle() throws Exception {
        // The condition turns true after 500 ms, inside the 1000 ms limit, so the call only delays
        // and never times out.
        long end = System.currentTimeMillis() + 500;
        waitFor("nothing", 1000, () -> System.currentTimeMillis() > end);
    }

    @Test
    public void fullDownloadStoresEveryFileUnderTheIssueFolder() throws Exception {
        loadCatalogue();
        Events events = listen();
        final DownloadState[] during = new DownloadState[1];
        // Samples the state at the first progress, while files are still arriving.
        events.onFirstProgress = () -> during[0] = controller.getIssueState("101", "always_free");
        controller.downloadIssue("101", false);
        // Straight after the call, before any progress, the issue is in the preparing state.
        assertEquals(DownloadState.STATE_PREPARING, controller.getIssueState("101", "always_free"));
        waitFor("the download", 30000, () -> controller.isDownloaded("101"));

        assertEquals(DownloadState.STATE_DOWNLOADING, during[0]);
        assertEquals(DownloadState.STATE_DOWNLOADED, controller.getIssueState("101", "always_free"));
        assertTrue(events.log.contains("prepared 101") && events.log.contains("completed 101"));
        // Read back as after a restart: every PDF page has its local file, the very bytes served.
        Issue stored = controller.getIssue("101");
        assertFalse(stored.getPdfPages().isEmpty());
        for (PDFPage page : stored.getPdfPages()) {
            File pdf = new File(page.getDestinationUrl());
            // Each page's destination is the pdfs folder under the issue, with the same file name.
            assertEquals(issueFile("101", "pdfs/" + pdf.getName()), pdf);
            assertArrayEquals(served("101/" + pdf.getName()), Files.readAllBytes(pdf.toPath()));
            assertTrue(ResourceStorage.matchesChecksum(pdf.getPath(), page.getCheckSum(), false));
        }
        assertEquals(1, stored.getAdItems().size());
        for (String path : new String[]{"properties.js", "cover-101.jpg", "s101.js", "ads/ad-house.jpg",
                "1011/story.html", "1011/photo-a.jpg", "1011/photo-b.jpg", "1011/photo-c.png",
                "1012/story.html", "1012/photo-a.jpg", "1012/photo-b.jpg"}) {
            assertTrue(path, issueFile("101", path).length() > 0);
        }
        // photo-c.png is served from the shared img folder but stored in story 1011's folder.
        assertArrayEquals(served("img/photo-c.png"), Files.readAllBytes(issueFile("101", "1011/photo-c.png").toPath()));
        // The layouts of the classic design are stored in the designs folder that ResourceStorage
        // gives for that name.
        assertTrue(new File(ResourceStorage.getIssueDesignsDir(app, "classic"), "layouts/story-portrait.html").exists());
        // The stored section file is JSON with a section key at the start, and it keeps the
        // relative image names and the body text.
        String section = new String(Files.readAllBytes(issueFile("101", "s101.js").toPath()), "UTF-8");
        assertTrue(section.startsWith("{\"section\":") && section.contains("\"imageUrl\":\"photo-b.jpg\"")
                && section.contains("Gardens, bicycles"));
    }

    @Test
    public void issueStateFollowsPriceTypeAndSets() throws Exception {
        // Free price types offer a plain download when nothing is stored.
        for (String free : new String[]{"always_free", "sponsored", "promotional"}) {
            assertEquals(DownloadState.STATE_DOWNLOAD, controller.getIssueState("1", free));
        }
        // A paid issue offers buy now while the device has no account; once a Google account is
        // added further down, it offers purchase.
        assertEquals(DownloadState.STATE_BUY_NOW, controller.getIssueState("1", "paid"));
        // A preview request shows as preparing a preview, in its purchase form or its download
        // form depending on the price type.
        controller.downloadIssue("2", true);
        assertEquals(DownloadState.STATE_PURCHASE_PREPARING_PREVIEW, controller.getIssueState("2", "paid"));
        assertEquals(DownloadState.STATE_DOWNLOAD_PREPARING_PREVIEW, controller.getIssueState("2", "always_free"));
        // A full request for the same issue replaces the preview state.
        controller.downloadIssue("2", false);
        assertEquals(DownloadState.STATE_PREPARING, controller.getIssueState("2", "paid"));

        shadowOf(AccountManager.get(app)).addAccount(new Account("reader@localhost", "com.google"));
        assertEquals(DownloadState.STATE_PURCHASE, controller.getIssueState("1", "paid"));
        // Downloaded previews of 1 and 3 switch those issues to the downloaded-preview states.
        controller.setDownloadedPreviewIds(new ArrayList<>(Arrays.asList("1", "3")));
        assertEquals(DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW, controller.getIssueState("1", "paid"));
        assertEquals(DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW, controller.getIssueState("1", "sponsored"));
        // Once purchased, 3 shows like a free issue: its downloaded preview offers download.
        controller.markPurchased("3");
        assertEquals(DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW, controller.getIssueState("3", "paid"));
        // A full download outranks the preview state.
        controller.setDownloadedIssueIds(new ArrayList<>(Arrays.asList("3")));
        assertEquals(DownloadState.STATE_DOWNLOADED, controller.getIssueState("3", "paid"));
    }

    @Test
    public void failedFilesCountTowardCompletionAndChecksumMismatchFails() throws Exception {
        // Issue 7 is not in the catalogue; only its pdfs folder and the controller's counting are
        // used.
        File pdf = new File(ResourceStorage.getPdfsDir(app, "7"), "page1.pdf");
        String url = "http://localhost:" + server.port() + "/files/101/page1.pdf";
        // A checksum that the served page does not have makes ensureFile fail, and no file is left
        // behind.
        assertEquals(DownloadStatus.Failed, ResourceStorage.ensureFile(pdf.getPath(), url, "0123456789abcdef0123456789abcdef"));
        assertFalse(pdf.exists());
        // A connection lost midway leaves no part of the file, so the next try fetches it anew.
        try (ServerSocket dropping = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = dropping.accept()) {
                    // Sends the headers and one 4-byte chunk, then closes without the closing
                    // chunk, so the body ends early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\n%PDF\r\n".getBytes());
                } catch (IOException ignored) { }
            }).start();
            String cut = "http://localhost:" + dropping.getLocalPort() + "/page1.pdf";
            assertEquals(DownloadStatus.Failed, ResourceStorage.downloadFile(pdf.getPath(), cut));
        }
        assertFalse(pdf.exists());

        // Tells the controller that issue 7 has two files; every result, failed or successful,
        // counts toward that total.
        controller.onIssueFileCount("7", 2);
        controller.onFileDownloadResult(DownloadStatus.Failed, "7", new AMFile(url, pdf.getPath()));
        // One result out of two: the issue is not downloaded yet.
        assertFalse(controller.isDownloaded("7"));
        controller.onFileDownloadResult(DownloadStatus.Success, "7", new AMFile(url, pdf.getPath()));
        // The second result completes the count even though the first failed, and the issue is
        // recorded as downloaded in the database.
        assertTrue(controller.isDownloaded("7"));
        assertTrue(IssueDatabase.getInstance(app).getDownloadedIssueIds().contains("7"));
    }

    @Test
    public void previewFetchesOnlyFreePagesAndOpenStoriesAndUpgrades() throws Exception {
        Events events = listen();
        final DownloadState[] during = new DownloadState[1];
        // Samples the paid issue's state at the first progress of its preview.
        events.onFirstProgress = () -> during[0] = controller.getIssueState("102", "paid");
        download("102", true);

        assertEquals(DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW, during[0]);
        assertEquals(DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW, controller.getIssueState("102", "paid"));
        Issue issue = controller.getIssue("102");
        for (PDFPage page : issue.getPdfPages()) {
            // In a preview, only free pages have a local file; the page id serves as the assertion
            // message.
            assertEquals(page.getPageId(), page.isFree(), new File(page.getDestinationUrl()).exists());
        }
        for (Story story : controller.getStories("102")) {
            // Only stories with access type 0 get their html, but every story gets its
            // story-<id>.js file.
            assertEquals(story.getStoryId(), story.getAccessType() == 0, issueFile("102", story.getStoryId() + "/story.html").exists());
            assertTrue(issueFile("102", "story-" + story.getStoryId() + ".js").exists());
        }
        assertTrue(issueFile("102", "toc-s102.js").exists());

        // A full download asked for while a preview runs carries on as the full issue.
        ResourceStorage.clearIssue(app, "102");
        // At the first progress of the new preview, a full download of the same issue is asked
        // for.
        events.onFirstProgress = () -> controller.downloadIssue("102", false);
        controller.downloadIssue("102", true);
        // Waits for the last PDF page and story 1022's html as well as the downloaded flag, so the
        // full issue's files must be present.
        waitFor("the upgraded download", 30000, () -> controller.isDownloaded("102")
                && new File(issue.getPdfPages().get(issue.getPdfPages().size() - 1).getDestinationUrl()).exists()
                && issueFile("102", "1022/story.html").exists());
        assertEquals(DownloadState.STATE_DOWNLOADED, controller.getIssueState("102", "paid"));
    }

    @Test
    public void cancelStopsTheDownloadAndTheNextOneRuns() throws Exception {
        loadCatalogue();
        Events events = listen();
        // Cancelling and dequeuing at the first progress stop the download partway through.
        events.onFirstProgress = () -> {
            controller.cancelIssue("101");
            controller.dequeueIssue("101");
        };
        controller.downloadIssue("101", false);
        // A null hook means the cancel has run.
        waitFor("the cancel", 30000, () -> events.onFirstProgress == null);
        settle();
        assertFalse(controller.isDownloaded("101") || controller.isDownloading("101"));
        assertEquals(DownloadState.STATE_DOWNLOAD, controller.getIssueState("101", "always_free"));
        assertFalse(events.log.contains("completed 101"));

        // A later download still completes, so the cancel does not block the downloads that
        // follow.
        download("103", false);
    }

    @Test
    public void eachAdIsFetchedOnceWhateverTheSectionCount() throws Exception {
        download("101", false);
        Issue issue = controller.getIssue("101");
        // The first section is added a second time, so its ad is reachable through two sections.
        issue.getSections().add(issue.getSections().get(0));
        final List<String> files = Collections.synchronizedList(new ArrayList<String>());
        // Stays at -1 until onIssueFileCount reports, which keeps the wait below from passing
        // early with a total of zero.
        final int[] total = {-1};
        new IssueDownloader(app, new IssueDownloader.DownloadListener() {
            public void onIssuePrepared(Issue i) { }
            public void onDownloadResult(DownloadStatus status, String id) { }
            public void onFileDownloadResult(DownloadStatus status, String id, AMFile file) { files.add(file.getLocalPath()); }
            public void onStoryDownloaded(String id, String storyId) { }
            public void onIssueFileCount(String id, int count) { total[0] = count; }
        }).downloadIssue(issue, false);
        // Finishes once the count is known and that many file results have arrived.
        waitFor("every file", 10000, () -> total[0] >= 0 && files.size() >= total[0]);
        // Ends the running issue in the pool manager after this download, which was started
        // directly.
        DownloadPoolManager.finishRunningIssue();
        // Despite the duplicate section, the ad's local path appears exactly once among the file
        // results.
        assertEquals(1, Collections.frequency(files, issueFile("101", "ads/ad-house.jpg").getPath()));
    }

    /** Pools as IssueDownloader hands them over: paused, then registered. */
    private static PausableThreadPool register(String issueId) {
        // One thread and an unbounded queue, so tasks wait in the queue while the pool is paused.
        PausableThreadPool pool = new PausableThreadPool(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
        pool.pause();
        DownloadPoolManager.addIssuePool(issueId, pool);
        return pool;
    }

    @Test
    public void onlyTheRaisedIssueDownloads() throws Exception {
        // Starts with no pools registered, so only the three below take part.
        DownloadPoolManager.shutdownAllIssuePools();
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        PausableThreadPool first = register("201");
        register("202");
        register("203");
        // The reader raises 202; cancelling the queued 203 leaves 201 paused.
        DownloadPoolManager.changeRunningIssue("202");
        controller.cancelIssue("203");
        controller.dequeueIssue("203");
        // Queued on 201's paused pool, this task must never run.
        first.execute(() -> ran.add("201"));
        // 202 registered anew (a preview turned full download) runs on, and keeps its pool when
        // 201's last files, in flight when it was paused, end 201.
        PausableThreadPool raised = register("202");
        // A count of one and a single success complete 201 at once.
        controller.onIssueFileCount("201", 1);
        controller.onFileDownloadResult(DownloadStatus.Success, "201", new AMFile("http://localhost/a.jpg", "/tmp/a.jpg"));
        // Queued on 202's new, raised pool, this task is expected to run.
        raised.execute(() -> ran.add("202"));
        waitFor("202's task", 5000, () -> ran.contains("202"));
        settle();
        // Only 202's task ran; 201's task stayed queued through the settle.
        assertEquals("[202]", ran.toString());
        // Shuts down the pools this test registered.
        DownloadPoolManager.shutdownAllIssuePools();
    }

    @Test
    public void deleteAndClearAllRemoveRowsAndFiles() throws Exception {
        download("101", false);
        Events events = listen();
        // Deletion reports through onIssueDeleted, so the test waits for that entry in the log.
        controller.deleteIssue("101");
        waitFor("the delete", 10000, () -> events.log.contains("deleted 101"));
        assertEquals(DownloadState.STATE_DOWNLOAD, controller.getIssueState("101", "always_free"));
        assertFalse(issueFile("101", "pdfs/page1.pdf").exists() || issueFile("101", "1011/story.html").exists());
        assertTrue(controller.getStories("101").isEmpty());
        // With 101 gone, no stored issue id remains.
        assertTrue(controller.getStoredIssueIds().isEmpty());

        download("103", false);
        // The assertions follow with no wait, so clearAllData must have removed the rows and files
        // by the time it returns.
        controller.clearAllData();
        assertFalse(controller.isDownloaded("103"));
        assertFalse(issueFile("103", "pdfs/page1.pdf").exists() || issueFile("103", "properties.js").exists());
        assertNull(controller.getIssue("103"));
        assertTrue(controller.getStories("103").isEmpty());
    }

    @Test
    public void stoppedDownloadsResume() throws Exception {
        loadCatalogue();
        Events events = listen();
        // Every download is stopped at its first progress.
        events.onFirstProgress = controller::stopAllDownloads;
        controller.downloadIssue("101", false);
        waitFor("the stop", 30000, () -> events.onFirstProgress == null);
        settle();
        // A stopped download is neither downloaded nor downloading.
        assertFalse(controller.isDownloaded("101") || controller.isDownloading("101"));

        // redownloadIssues picks up the stopped 101 and runs it to completion.
        controller.redownloadIssues();
        waitFor("the resumed download", 30000, () -> controller.isDownloaded("101"));

        // A stopped preview leaves the downloading state too, and asked for again it ends downloaded.
        events.onFirstProgress = controller::stopAllDownloads;
        controller.downloadIssue("102", true);
        waitFor("the preview's stop", 30000, () -> events.onFirstProgress == null);
        settle();
        assertFalse(controller.isDownloading("102"));
        download("102", true);
        // Asked for again after the stop, the preview ends in the downloaded-preview state.
        assertEquals(DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW, controller.getIssueState("102", "paid"));
    }

    @Test
    public void offlineCatalogueAndSearchComeFromTheDatabase() throws Exception {
        download("101", false);
        // A new controller on the same app stands for a restart: it knows only what the database
        // holds.
        IssueController restarted = new IssueController(app);
        final List<Issue> loaded = new ArrayList<>();
        restarted.loadIssueListFromDb((status, issues) -> loaded.addAll(issues));
        waitFor("the stored catalogue", 10000, () -> !loaded.isEmpty());
        // All three catalogue issues come back from the database without the server.
        assertEquals(3, loaded.size());
        assertTrue(restarted.isDownloaded("101"));
        assertEquals(DownloadState.STATE_DOWNLOADED, restarted.getIssueState("101", "always_free"));

        // A null issue id searches every stored issue.
        assertEquals("1011", restarted.search("bicycles", null).getStories().get(0).getStoryId());
        // The issue name matches both stories of 101 when the search is limited to that issue.
        assertEquals(2, restarted.search("Spring 2026", "101").getStories().size());
        // Limited to 102, the search finds nothing, even for a word that matches a story in 101.
        assertTrue(restarted.search("bicycles", "102").getStories().isEmpty());
    }

    @Test
    public void remoteDesignPackInstallsTheReaderPackageAndAFailureKeepsTheIssues() throws Exception {
        download("103", false);
        // With the server stopped, the design pack download fails.
        server.stop();
        new IssueDownloader(app, null).enqueueRemoteDesignPack(AppConfig.readerPackUrl);
        final boolean[] tried = new boolean[1];
        // The test treats the run of a marker task on the main pool as the end of the failed
        // attempt.
        DownloadPoolManager.executeMain(() -> tried[0] = true);
        waitFor("the failed attempt", 10000, () -> tried[0]);
        // The failed pack download leaves the stored files of 103 in place.
        assertTrue(issueFile("103", "pdfs/page1.pdf").exists() && issueFile("103", "1031/story.html").exists());

        // The server restarts on the same port, so the reader pack URL can be reached again.
        server = ContentServer.start(server.port());
        new IssueDownloader(app, null).enqueueRemoteDesignPack(AppConfig.readerPackUrl);
        // Success shows as the reader2 folder, holding reader4.html, under the issues folder.
        waitFor("reader2", 10000, () -> new File(ResourceStorage.getIssuesDir(app), "reader2/reader4.html").exists());
    }
}
