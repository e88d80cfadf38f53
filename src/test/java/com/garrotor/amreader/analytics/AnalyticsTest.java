/*
 * Drives one reading session through HomeActivity, first as story pages of issue 101 and then as
 * the same issue's PDF pages, and then checks the JSON batches the local server's /analytics
 * endpoint holds for it. collected reads every batch the endpoint has and drops the ones that were
 * there before the test, so the count taken at the start is the cut-off. actions gathers one
 * action name over all batches and fails when there are none. story then picks one action by story
 * id and checks its issue and page. The second test builds an EventPayload by hand and checks how
 * toJson groups actions by event name and leaves out unset parts.
 */
package com.garrotor.amreader.analytics;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.analytics.events.ClickEvent;
import com.garrotor.amreader.analytics.events.EventType;
import com.garrotor.amreader.analytics.events.PageViewEvent;
import com.garrotor.amreader.analytics.model.DeviceInfo;
import com.garrotor.amreader.analytics.model.EventPayload;
import com.garrotor.amreader.fragments.IssueFragment;
import com.garrotor.android.core.readerView.AMReaderView;
import com.garrotor.android.core.view.IssueViewer;
import com.garrotor.app3063.R;
import com.garrotor.testing.AppTestBase;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Usage reaches the collector: the app reports through AnalyticsReporter, AnalyticsCore queues the
 * events and uploads them as EventPayload batches to the content server's /analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTestBase {

    /**
     * The activity under test, built in the session test; reader and issue look inside it, so they
     * work only after it is set.
     */
    private ActivityController<HomeActivity> home;

    private AMReaderView reader() {
        // Null until an issue is shown, which is why the first wait in the session checks for null
        // before reading the child count.
        return (AMReaderView) home.get().findViewById(R.id.reader_view);
    }

    private IssueFragment issue() {
        // Cast to IssueFragment, so calling this while another fragment fills the container throws
        // ClassCastException.
        return (IssueFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    /** The batches the collector received, from the first one on. */
    private JSONArray collected(int first) throws Exception {
        // The endpoint answers with one JSON array of every batch received so far, old and new.
        try (InputStream in = new URL("http://localhost:" + server.port() + "/analytics").openStream()) {
            // With the \A delimiter, Scanner returns the whole stream as a single token.
            JSONArray all = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONArray batches = new JSONArray();
            // Copies from index first on: with 3 old batches and first = 3, only batches 3, 4, …
            // come back, and an empty array if nothing new has arrived.
            for (int i = first; i < all.length(); i++) batches.put(all.get(i));
            return batches;
        }
    }

    /** Turns to the page and stays on it a little over the seconds (times are counted in seconds). */
    private void turnTo(int page, int seconds) throws Exception {
        // The stories object shown now is kept so the wait below can spot the page switch by a
        // different object (reference comparison).
        Object shown = issue().getStories();
        reader().setCurrentItem(page);
        waitFor("page " + page, 10000, () -> issue().getStories() != shown);
        // Sleeps seconds * 1000 + 100 ms, e.g. 2100 ms for 2, so a timer counting whole seconds
        // sees at least the given number; 0 still waits 100 ms.
        Thread.sleep(seconds * 1000 + 100);
        // Runs what the sleep left queued on the main looper before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** Every action of the name the collector received, from all batches. */
    private static List<JSONObject> actions(JSONArray batches, String name) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < batches.length(); i++) {
            // optJSONArray gives null for a batch without that name, and the inner loop's null
            // check skips it.
            JSONArray named = batches.getJSONObject(i).getJSONObject("actions").optJSONArray(name);
            for (int j = 0; named != null && j < named.length(); j++) {
                found.add(named.getJSONObject(j));
            }
        }
        // Failing here names the missing action, rather than an index error surfacing later in the
        // caller.
        assertFalse("no " + name + " at the collector", found.isEmpty());
        return found;
    }

    /** The first action with the story id, checked for the issue and page it names. */
    private static JSONObject story(List<JSONObject> actions, int storyId, int pageIndex) throws Exception {
        for (JSONObject action : actions) {
            // Only the first action with the id is checked and returned; later ones with the same
            // id are ignored.
            if (action.getInt("storyId") == storyId) {
                assertEquals(101, action.getInt("issueId"));
                assertEquals(pageIndex, action.getInt("pageIndex"));
                return action;
            }
        }
        throw new AssertionError("no action for story " + storyId + " in " + actions);
    }

    @Test
    public void readingSessionReachesTheCollector() throws Exception {
        // a device without Google Play services: the Facebook SDK's ad-id lookup finds no service
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // what earlier tests in this process left queued goes out first, in batches of its own
        AnalyticsCore.getInstance().flush();
        // The batches already at the collector are counted so every later read skips them.
        int first = collected(0).length();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        download("101", false);
        home.get().showIssue("101", 0, 0, false, null);
        // The pager only has children once the issue's pages are laid out.
        waitFor("the pages", 10000, () -> reader() != null && reader().getChildCount() > 0);
        // cover, story 1011, its ad, story 1012, thanks
        turnTo(1, 2);
        turnTo(2, 0);
        turnTo(3, 1);
        issue().onBookmarkClicked();
        issue().onShareClicked();
        turnTo(4, 0);
        // Back closes the story reader before the PDF view is opened.
        home.get().onBackPressed();
        // the same issue as PDF pages: 1, 2, 3, then 4
        home.get().showIssue("101", -1, 1, false, null);
        ShadowLooper.idleMainLooper();
        IssueViewer viewer = (IssueViewer) home.get().findViewById(R.id.issue_viewer);
        // The PDF counts as ready once its loading overlay is gone.
        waitFor("the pages", 10000, () -> viewer.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        // Each page stays a little over 1 s before the next, so pages 1 to 3 each last at least a
        // second; page 4 is only reached.
        for (int page = 2; page <= 4; page++) {
            Thread.sleep(1100);
            // Copy for the lambda, which needs an effectively final variable.
            int next = page;
            viewer.getPdfView().gotoPage(next);
            waitFor("PDF page " + next, 5000, () -> viewer.getPdfView().getCurrentPage() == next);
        }
        home.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        home.get().finish();
        home.pause().stop().destroy();
        // The close is reported as the activity is finished and destroyed, and the upload arrives
        // later, so the collector is polled until a batch mentions CloseApp.
        waitFor("the close of the app at the collector", 10000, () -> collected(first).toString().contains("CloseApp"));

        JSONArray batches = collected(first);
        // Every batch must name the reporter's current session as its first session.
        String session = AnalyticsReporter.getInstance().getSessionId();
        for (int i = 0; i < batches.length(); i++) {
            assertEquals(session, batches.getJSONObject(i).getJSONArray("sessions").getJSONObject(0).getString("id"));
            JSONObject byName = batches.getJSONObject(i).getJSONObject("actions");
            for (Iterator<String> names = byName.keys(); names.hasNext(); ) {
                JSONArray named = byName.getJSONArray(names.next());
                for (int j = 0; j < named.length(); j++) {
                    // An action with a sessionId must match it; defaulting optString to the
                    // session lets actions without that key pass.
                    assertEquals(session, named.getJSONObject(j).optString("sessionId", session));
                }
            }
        }
        actions(batches, "OpenApp");
        List<JSONObject> reads = actions(batches, "StoryRead");
        // each story with the time it was on screen
        int lead = story(reads, 1011, 1).getInt("timeSpent");
        assertTrue(lead + " s", lead >= 2 && lead < 60);
        int notes = story(reads, 1012, 3).getInt("timeSpent");
        assertTrue(notes + " s", notes >= 1 && notes < 60);
        assertEquals("Spring 2026: the lead story", story(reads, 1011, 1).getJSONObject("story").getString("storyTitle"));
        story(actions(batches, "StoryBookmark"), 1012, 3);
        story(actions(batches, "StoryShare"), 1012, 3);
        for (int page = 1; page <= 3; page++) {
            // The n-th PageRead must be for page n, so the order of the actions across batches
            // matters.
            JSONObject pageRead = actions(batches, "PageRead").get(page - 1);
            assertEquals(101, pageRead.getInt("issueId"));
            assertEquals(page, pageRead.getInt("pageIndex"));
            // Page 1 is titled Cover and the others Page n, e.g. Page 3.
            assertEquals(page == 1 ? "Cover" : "Page " + page, pageRead.getString("pageTitle"));
            assertTrue(pageRead.getInt("timeSpent") >= 1 && pageRead.getInt("timeSpent") < 60);
        }
        JSONObject read = actions(batches, "ReadIssue").get(0);
        assertEquals(101, read.getInt("issueId"));
        assertTrue(read.getInt("duration") > 0);
        actions(batches, "SessionEnd");
        assertTrue(actions(batches, "CloseApp").get(0).getInt("duration") > 0);
    }

    @Test
    public void payloadGroupsActionsByNameAndLeavesOutNullParts() throws Exception {
        // No app is needed here: a device, a device id and three actions named PageView, Click,
        // PageView in that order.
        EventPayload payload = new EventPayload();
        payload.device = new DeviceInfo();
        payload.deviceId = "d1";
        PageViewEvent first = new PageViewEvent();
        first.eventName = EventType.EventName.PageView.toString();
        first.path = "StoryBookmark";
        ClickEvent click = new ClickEvent();
        click.eventName = EventType.EventName.Click.toString();
        click.page = 2;
        PageViewEvent second = new PageViewEvent();
        second.eventName = EventType.EventName.PageView.toString();
        second.path = "StoryShare";
        payload.actions = Arrays.<EventType>asList(first, click, second);

        JSONObject json = payload.toJson();
        // Only device and actions appear at the top: the payload's deviceId is written inside
        // device, and unset parts are left out.
        assertEquals(new HashSet<>(Arrays.asList("device", "actions")), keys(json));
        assertEquals("d1", json.getJSONObject("device").getString("deviceId"));
        JSONObject byName = json.getJSONObject("actions");
        assertEquals(new HashSet<>(Arrays.asList("PageView", "Click")), keys(byName));
        // Actions of one name keep their list order: the first PageView stays ahead of the second
        // even with the Click between them.
        assertEquals("StoryBookmark", byName.getJSONArray("PageView").getJSONObject(0).getString("path"));
        assertEquals("StoryShare", byName.getJSONArray("PageView").getJSONObject(1).getString("path"));
        JSONObject clicked = byName.getJSONArray("Click").getJSONObject(0);
        assertEquals(2, clicked.getInt("page"));
        // Inside a group the event name and the unset extras and sessionId are left out.
        assertFalse(clicked.has("eventName") || clicked.has("extras") || clicked.has("sessionId"));

        payload.actions = new ArrayList<>();
        // An empty action list leaves out the actions key.
        assertFalse(payload.toJson().has("actions"));
    }

    /**
     * Collects a JSONObject's keys into a set so they can be compared regardless of order.
     */
    private static Set<String> keys(JSONObject json) {
        Set<String> keys = new HashSet<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
