/*
 * Drives IssueController's catalogue loading against the content server and checks what its issue
 * and download listeners receive. Listeners record into the statuses and lists fields, or into a
 * results list, and each test polls those collections with waitFor before asserting. The cases
 * cover a successful load that is also stored in IssueDatabase, and a failed response that falls
 * back to the stored catalogue while failing a pending download. They also cover entitlements that
 * mark purchases only when the server returns some, and a device with no network, where the
 * catalogue callback never fires.
 */
package com.garrotor.android.core.files;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.files.IssueController.DownloadState;
import com.garrotor.android.core.model.Entitlement;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.serviceAPI.DownloadStatus;
import com.garrotor.android.core.serviceAPI.ServiceAction;
import com.garrotor.android.core.serviceAPI.ServiceResponse;
import com.garrotor.testing.AppTestBase;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Loading the catalogue and the response rules IssueController branches on. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTestBase {

    /**
     * Both lists are filled together by the catalogue listener, so statuses.get(i) is the status
     * delivered with lists.get(i).
     */
    private final List<DownloadStatus> statuses = new ArrayList<>();
    private final List<List<Issue>> lists = new ArrayList<>();

    /**
     * Call this before loadIssues or onServiceResponse, so that the first delivery lands at index
     * 0.
     */
    private void listen() {
        controller.addIssueListener((status, issues) -> {
            statuses.add(status);
            lists.add(issues);
        });
    }

    /** The results that end downloads. */
    private List<String> listenToDownloads() {
        // Each entry reads as the status followed by the issue id, for example "Failed 101".
        final List<String> results = new ArrayList<>();
        controller.addDownloadListener(new IssueController.DownloadListener() {
            public void onDownloadPrepared(String id) { }
            public void onDownloadCompleted(String id) { }
            public void onDownloadResult(DownloadStatus status, String id) { results.add(status + " " + id); }
            public void onIssueDeleted(String id) { }
            public void onProgress(String id, int count, int max, boolean isCancel) { }
            public void onIssuePurchased(String id) { }
        });
        return results;
    }

    /**
     * Keeps the catalogue's order, so the comparisons also check the order of the issues.
     */
    private static List<String> ids(List<Issue> issues) {
        List<String> ids = new ArrayList<>();
        for (Issue issue : issues) {
            ids.add(issue.getIdentifier());
        }
        return ids;
    }

    @Test
    public void loadIssuesDeliversAndStoresTheCatalogue() throws Exception {
        listen();
        controller.loadIssues();
        // Waits up to 10 seconds for the first catalogue delivery.
        waitFor("the catalogue", 10000, () -> !lists.isEmpty());

        assertEquals(DownloadStatus.Success, statuses.get(0));
        List<Issue> issues = lists.get(0);
        assertEquals(ids(issues).toString(), "[101, 102, 103]");
        assertEquals("Spring 2026", issues.get(0).getIssueName());
        assertEquals("paid", issues.get(1).getDigitalPrice());
        assertTrue(issues.get(2).getCoverThumb().endsWith("/files/img/cover-103.jpg"));
        // The database returns the same ids in the same order, so the load also stored the
        // catalogue.
        assertEquals(ids(issues), ids(IssueDatabase.getInstance(app).getIssues()));
    }

    @Test
    public void failedResponsesFallBackToTheStoredCatalogueAndEndTheDownload() throws Exception {
        // The catalogue is stored first and the in-memory list is then emptied, so any issues
        // delivered later must come from the database.
        loadCatalogue();
        listen();
        List<String> results = listenToDownloads();
        controller.setIssues(new ArrayList<Issue>());
        // With the API moved under a /missing prefix, both the catalogue request and the download
        // of 101 get failed responses.
        AppConfig.apiUrl = "http://localhost:" + server.port() + "/missing";
        controller.loadIssues();
        controller.downloadIssue("101", false);
        waitFor("the fallback", 10000, () -> !lists.isEmpty() && !results.isEmpty());

        assertEquals(DownloadStatus.Failed, statuses.get(0));
        assertEquals("[101, 102, 103]", ids(lists.get(0)).toString());
        assertEquals("[Failed 101]", results.toString());
        // After the failure, 101 is back in the plain download state instead of staying in
        // preparing.
        assertEquals(DownloadState.STATE_DOWNLOAD, controller.getIssueState("101", "always_free"));
    }

    @Test
    public void entitlementsAreStoredOnlyWhenNotEmpty() throws Exception {
        listen();
        // One owned issue, 102, is fed straight into onServiceResponse as a successful
        // entitlements response.
        Entitlement owned = new Gson().fromJson("{\"issue_ids\":[\"102\"]}", Entitlement.class);
        controller.onServiceResponse(new ServiceResponse(ServiceAction.ActionGetEntitlements, DownloadStatus.Success, owned, null));
        waitFor("the entitlements", 10000, () -> !lists.isEmpty());
        assertTrue(controller.isPurchased("102"));
        // Once owned, a paid issue offers download instead of buy.
        assertEquals(DownloadState.STATE_DOWNLOAD, controller.getIssueState("102", "paid"));

        // The server owns nothing to a reader without a token: the stored purchases stay.
        loadCatalogue();
        assertTrue(controller.isPurchased("102"));
        // The database still holds exactly 102, so the empty answer neither cleared nor replaced
        // the stored purchases.
        assertEquals("[102]", IssueDatabase.getInstance(app).getPurchasedIssueIds().toString());
    }

    @Test
    public void noConnectionPassesThrough() throws Exception {
        loadCatalogue();
        // The server is stopped and the active network is set to none, so the controller finds no
        // connection.
        server.stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        listen();
        List<String> results = listenToDownloads();
        controller.loadIssues();
        controller.downloadIssue("101", false);
        waitFor("the download's result", 10000, () -> !results.isEmpty());
        // The extra 300 ms gives any late catalogue callback time to arrive before the test
        // asserts that none came.
        long end = System.currentTimeMillis() + 300;
        waitFor("late callbacks", 1000, () -> System.currentTimeMillis() > end);

        assertEquals("[NoInternetConnection 101]", results.toString());
        // No catalogue callback fired, and the three issues already held in memory stay.
        assertTrue(lists.isEmpty());
        assertEquals(3, controller.getIssues().size());
        assertEquals(DownloadState.STATE_DOWNLOAD, controller.getIssueState("101", "always_free"));
    }
}
