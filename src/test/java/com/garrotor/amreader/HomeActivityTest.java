/*
 * Checks HomeActivity end to end, using the app, controller, server, download and waitFor members
 * inherited from AppTestBase. The helpers read the screen the way a user sees it: grid finds a
 * store tab's card grid by its filter, names lists the card titles in layout order, and screen
 * flushes fragment transactions before it reads a container. Most tests start the activity through
 * launch. Some tests change the server, the network or the controller's stored state between two
 * launches to see where the catalogue comes from.
 */
package com.garrotor.amreader;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.garrotor.amreader.activity.WebViewActivity;
import com.garrotor.amreader.fragments.HowToNavigateFragment;
import com.garrotor.amreader.fragments.IssueFragment;
import com.garrotor.amreader.fragments.IssueListFragment;
import com.garrotor.amreader.fragments.IssueListFragment.IssueFilter;
import com.garrotor.amreader.fragments.NavigationTableContentFragment;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.settings.ReaderSettings;
import com.garrotor.app3063.R;
import com.garrotor.testing.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and its host HomeActivity: the store tabs filled from the server, each drawer
 * menu id routed to its screen, the reader opened from a card and left with back, and rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    /** Starts the app as its launcher does and waits for the All tab to show the catalogue. */
    private ActivityController<HomeActivity> launch() throws Exception {
        // setup runs the activity through create, start and resume; the store fills later, so
        // launch polls until the All grid holds two cards. A catalogue of any other size makes
        // every test time out here.
        ActivityController<HomeActivity> activity = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("the store", 10000, () -> names(activity.get(), IssueFilter.ALL).size() == 2);
        return activity;
    }

    private static ViewGroup grid(HomeActivity home, IssueFilter filter) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Tabs are matched by filter mode, so the lookup does not depend on the order
            // getFragments returns.
            if (f instanceof IssueListFragment && ((IssueListFragment) f).getFilterMode() == filter) {
                return (ViewGroup) f.getView().findViewById(R.id.grid_issues);
            }
        }
        // A missing tab fails with its filter named, instead of with a NullPointerException.
        throw new AssertionError("no tab " + filter);
    }

    private static List<String> names(HomeActivity home, IssueFilter filter) {
        List<String> names = new ArrayList<>();
        ViewGroup grid = grid(home, filter);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every card must have a tv_issue_name view; the children come in layout order, so the
            // list shows the display order.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_issue_name)).getText().toString());
        }
        return names;
    }

    private static Fragment screen(HomeActivity home, int container) {
        // Without this, a fragment that a menu handler has just committed would not be in its
        // container yet.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void theStartShowsTheDrawerAndTheStoreTabsFromTheServerOrOfflineFromTheDatabase() throws Exception {
        ActivityController<HomeActivity> activity = launch();
        HomeActivity home = activity.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_store);
        List<String> tabs = new ArrayList<>();
        // Titles are read from the adapter in page order, so the list shows the tabs' order as
        // well as their names.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("All", "Special", "My Library"), tabs);
        assertEquals(Arrays.asList("Summer 2026", "Spring 2026"), names(home, IssueFilter.ALL));
        assertEquals(Arrays.asList("Harbour Days Special"), names(home, IssueFilter.SPECIAL));
        // Nothing has been downloaded in this test, so My Library starts empty.
        assertEquals(Arrays.asList(), names(home, IssueFilter.MY_LIBRARY));
        // the drawer: the rows that lead somewhere from the start are on
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.RecyclerView);
        // Only the rows that are laid out are checked, and each row is cast to TextView.
        List<String> on = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).isEnabled()) {
                on.add(((TextView) rows.getChildAt(i)).getText().toString());
            }
        }
        // containsAll lets other enabled rows pass; the message prints the full enabled list on
        // failure.
        assertTrue(on.toString(), on.containsAll(Arrays.asList("Store", "My Library", "Latest news", "More magazines by us")));
        // Nothing has been read yet, so this row stays off.
        assertFalse(on.contains("Last read article"));
        // A full teardown makes the second launch a fresh activity.
        activity.pause().stop().destroy();

        // offline the next start shows the catalogue the first one stored
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the in-memory list emptied and no network, the titles can only come from what the
        // first start stored.
        controller.setIssues(new ArrayList<>());
        home = launch().get();
        assertEquals(Arrays.asList("Summer 2026", "Spring 2026"), names(home, IssueFilter.ALL));
    }

    @Test
    public void anUnreachableServerLeavesTheStoredCatalogueInTheStore() throws Exception {
        // The first launch stores the catalogue before the server goes away.
        launch().pause().stop().destroy();
        server.stop();
        // Moves the last fetch time back 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours, before the
        // next start.
        controller.setLastFetchTime(System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        // As offline, the stored catalogue is the only source left for the titles.
        controller.setIssues(new ArrayList<>());
        HomeActivity home = launch().get();
        assertEquals(Arrays.asList("Summer 2026", "Spring 2026"), names(home, IssueFilter.ALL));
    }

    @Test
    public void eachMenuItemLeadsToItsScreen() throws Exception {
        // Downloading 101, recording it as last read and bookmarking its first story gives the
        // reader, content and bookmark routes an issue to show; the bookmark table is expected to
        // hold exactly this one story.
        download("101", false);
        new ReaderSettings(app).saveLastRead("101", 0, 0);
        String storyId = controller.getStories("101").get(0).getStoryId();
        IssueDatabase.getInstance(app).addBookmark("101", storyId);
        HomeActivity home = launch().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_store);
        // Each row pairs a menu id with the text the checks below build for the screen that
        // appears; the null id is expected to fall back to the store's first tab.
        String[][] routes = {
                {"MENU_ITEM_MY_LIBRARY", "store tab 2"},
                {"MENU_ITEM_ISSUE_LIST", "store tab 0"},
                {"MENU_ITEM_ISSUE_VIEW", "reader of 101 in mode 0"},
                // the table of contents belongs to the issue open in the reader
                {"MENU_ITEM_CONTENT", "table of " + controller.getStories("101").size() + " stories"},
                {"MENU_ITEM_BOOKMARK", "table of 1 stories"},
                {"MENU_ITEM_LATEST_NEWS", "web page " + AppConfig.rssInfo.getRssUrl().getUrl()},
                {"MENU_ITEM_MORE_MAGAZINES", "web page " + AppConfig.storeUrl},
                {"MENU_ITEM_SETTINGS", "how to navigate"},
                {"MENU_ITEM_LOGIN", "sign in"},
                {null, "store tab 0"},
        };
        // Routes run in order, so one route's screen can be the starting point of the next.
        for (String[] route : routes) {
            if (!"MENU_ITEM_CONTENT".equals(route[0])) {
                // Skipped before MENU_ITEM_CONTENT so that this route runs with the reader from
                // the previous route still open.
                home.onRefresh();
            }
            home.onMenuItemSelected(route[0]);
            ShadowLooper.idleMainLooper();
            FragmentManager fm = home.getSupportFragmentManager();
            // getNextStartedActivity consumes the intent, so each started activity is seen only by
            // its own route.
            Intent started = shadowOf(home).getNextStartedActivity();
            Fragment content = screen(home, R.id.container_content);
            Fragment panel = screen(home, R.id.container_panel);
            String shown;
            // The order of the checks matters: the table opens in the panel while the reader is
            // still in the content container, so the panel is checked before the reader.
            if (started != null) {
                assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
                shown = "web page " + started.getStringExtra("url");
            } else if (fm.findFragmentByTag("sign_in") != null) {
                shown = "sign in";
                ((android.support.v4.app.DialogFragment) fm.findFragmentByTag("sign_in")).dismiss();
            } else if (panel instanceof NavigationTableContentFragment) {
                RecyclerView table = (RecyclerView) panel.getView().findViewById(R.id.rv_item_section);
                // getItemCount counts every story, including rows not laid out on screen.
                shown = "table of " + table.getAdapter().getItemCount() + " stories";
            } else if (content instanceof IssueFragment) {
                IssueFragment reader = (IssueFragment) content;
                shown = "reader of " + reader.getIssue().getIdentifier() + " in mode " + reader.getCurrentMode();
            } else if (content instanceof HowToNavigateFragment) {
                shown = "how to navigate";
            } else {
                shown = "store tab " + pager.getCurrentItem();
            }
            // String.valueOf turns the null menu id into "null" for the failure message.
            assertEquals(String.valueOf(route[0]), route[1], shown);
        }
    }

    @Test
    public void aDownloadedIssueOpensFromItsCardKeepsThroughRotationAndBackReturnsToTheStore() throws Exception {
        // A downloaded issue opens straight into the reader from its card.
        download("101", false);
        ActivityController<HomeActivity> activity = launch();
        HomeActivity home = activity.get();
        View pager = home.findViewById(R.id.pager_store);

        // rotating the store lays the cards out again, a column more
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange applies the new qualifiers to the running activity; grid is looked
        // up again afterwards, so a rebuilt view is read.
        activity.configurationChange();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((GridLayout) grid(home, IssueFilter.ALL)).getColumnCount());
        assertEquals(Arrays.asList("Summer 2026", "Spring 2026"), names(home, IssueFilter.ALL));

        ViewGroup grid = grid(home, IssueFilter.ALL);
        // The card at index 1 must be issue 101's, as the assertions below require.
        grid.getChildAt(1).findViewById(R.id.layout_root_issue_item).performClick();
        // Runs the tasks posted up to 300 ms ahead, not only the ones already due.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        IssueFragment reader = (IssueFragment) screen(home, R.id.container_content);
        assertEquals("101", reader.getIssue().getIdentifier());
        // Opening an issue makes it the controller's current issue.
        assertEquals("101", controller.getCurrentIssueId());
        // The store pager is only made invisible while the reader is shown.
        assertEquals(View.INVISIBLE, pager.getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        activity.configurationChange();
        ShadowLooper.idleMainLooper();
        // assertSame checks that the same reader instance survives the rotation, not an equal new
        // one.
        assertSame(reader, screen(home, R.id.container_content));
        assertEquals("101", reader.getIssue().getIdentifier());

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(screen(home, R.id.container_content));
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Leaving the reader clears the current issue to the empty id, while the issue is kept as
        // the last one read.
        assertEquals("", controller.getCurrentIssueId());
        assertEquals("101", new ReaderSettings(app).getLastReadIssueId());
    }
}
