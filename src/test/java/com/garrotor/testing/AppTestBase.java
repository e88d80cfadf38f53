package com.garrotor.testing;

import android.app.Application;

import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.readerView.AMReaderView;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Shared set-up of the tests: the content server in-process on a free port, the app's settings
 * pointed at it, and the app's singletons made anew for each test's fresh application.
 */
public abstract class AppTestBase {

    protected ContentServer server;
    protected Application app;
    protected IssueController controller;

    @Before
    public void startServer() throws Exception {
        for (Class<?> c : new Class<?>[]{IssueController.class, IssueDatabase.class, AMReaderView.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof IssueDatabase) {
                ((IssueDatabase) f.get(null)).close();
            }
            f.set(null, null);
        }
        server = ContentServer.start(0);
        String base = "http://localhost:" + server.port();
        AppConfig.apiUrl = base + "/api";
        AppConfig.analyticsUrl = base + "/analytics";
        AppConfig.readerPackUrl = base + "/reader.zip";
        app = RuntimeEnvironment.getApplication();
        controller = IssueController.getInstance(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Loads the catalogue from the server through IssueController, as the app's start does. */
    protected void loadCatalogue() throws Exception {
        final boolean[] loaded = new boolean[1];
        controller.addIssueListener((status, issues) -> loaded[0] = true);
        controller.loadIssues();
        waitFor("the catalogue", 10000, () -> loaded[0]);
    }

    /** Loads the catalogue and downloads an issue (or its preview) to the end. */
    protected void download(String issueId, boolean preview) throws Exception {
        if (controller.getIssues() == null || controller.getIssues().isEmpty()) {
            loadCatalogue();
        }
        controller.downloadIssue(issueId, preview);
        waitFor("the download of " + issueId, 30000,
                () -> preview ? controller.isDownloadedPreview(issueId) : controller.isDownloaded(issueId));
    }
}
