/*
 * Drives the store that HomeActivity hosts under Robolectric. The tests cover the All, Special and
 * My Library tabs, the issue cards and their buttons in each download state, buying while billing
 * is unavailable, the wide first card on a tablet, and a download followed by a delete from a
 * card. Cards are read straight from each tab fragment's grid, and card finds one by issue id in
 * the All tab. To force a state without downloading anything, putState writes the issue id by
 * reflection into IssueController's id lists, so getIssueState and the cards' updateButtons both
 * read that state. Static settings that a test changes (subscriptions, kiosk type) are reset in
 * finally blocks, so later tests start from the defaults.
 */
package com.garrotor.amreader.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.dialogs.IssueDialog;
import com.garrotor.amreader.fragments.IssueListFragment.IssueFilter;
import com.garrotor.amreader.view.issueitem.IssueFirstTabletItem;
import com.garrotor.amreader.view.issueitem.IssueItemView;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.Subscription;
import com.garrotor.android.core.payment.KioskSettings;
import com.garrotor.android.core.serviceAPI.ServiceApiConfig;
import com.garrotor.app3063.R;
import com.garrotor.testing.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.garrotor.android.core.files.IssueController.DownloadState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store as HomeActivity hosts it: the tabs, the issue cards with their buttons per download
 * state, buying without billing, and a download and delete driven from a card.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppTestBase {

    /** The id sets of IssueController from which getIssueState reads an issue's state. */
    private static final String[] STATE_SETS = {"preparingIssueIds", "downloadingIssueIds", "downloadedIssueIds",
            "preparingPreviewIds", "downloadingPreviewIds", "downloadedPreviewIds", "purchasedIssueIds"};
    /** The preview button shown but disabled and dimmed. */
    private static final int DIM = -1;

    /**
     * Set by each test that builds the activity; filterIssuesKeepsEachTabsIssuesNewestFirst works
     * without one.
     */
    private HomeActivity home;

    /** Starts the app and waits for the All tab to show the catalogue. */
    private void startStore() throws Exception {
        // Two cards in All are taken as the sign that the catalogue has loaded; special issue 103
        // is not among them.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the store", 10000, () -> cards(IssueFilter.ALL).size() == 2);
    }

    /**
     * Finds the tab's fragment among all the attached fragments by its filter, and throws
     * AssertionError with the filter's name rather than returning null.
     */
    private IssueListFragment tab(IssueFilter filter) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof IssueListFragment && ((IssueListFragment) f).getFilterMode() == filter) {
                return (IssueListFragment) f;
            }
        }
        throw new AssertionError("no tab " + filter);
    }

    /**
     * Every grid child is cast to IssueItemView, and only the children laid out at that moment are
     * listed.
     */
    private List<IssueItemView> cards(IssueFilter filter) {
        ViewGroup grid = (ViewGroup) tab(filter).getView().findViewById(R.id.grid_issues);
        List<IssueItemView> cards = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cards.add((IssueItemView) grid.getChildAt(i));
        }
        return cards;
    }

    private List<String> ids(IssueFilter filter) {
        List<String> ids = new ArrayList<>();
        for (IssueItemView card : cards(filter)) {
            ids.add(card.getIssueId());
        }
        return ids;
    }

    /**
     * Searches the All tab only, failing with the id when no card has it.
     */
    private IssueItemView card(String issueId) {
        for (IssueItemView card : cards(IssueFilter.ALL)) {
            if (card.getIssueId().equals(issueId)) {
                return card;
            }
        }
        throw new AssertionError("no card " + issueId);
    }

    /** Opens the card's popup and taps one of its buttons. */
    private static void tapButton(IssueItemView card, int buttonId) {
        // The operations popup is opened first, then the button is found in the card's own view
        // tree and clicked; idling runs what that click posted.
        card.findViewById(R.id.btn_issue_operations).performClick();
        card.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Puts the issue in one of IssueController's state sets (null: none). */
    @SuppressWarnings("unchecked")
    private void putState(String set, String issueId) throws Exception {
        // Removes the id from every list and adds it back only to the named one, so the issue sits
        // in at most one list and null clears it from all. Example:
        // putState("downloadingIssueIds", "102") also takes 102 out of downloadedPreviewIds.
        for (String name : STATE_SETS) {
            Field f = IssueController.class.getDeclaredField(name);
            f.setAccessible(true);
            List<String> ids = (List<String>) f.get(controller);
            ids.remove(issueId);
            if (name.equals(set)) {
                ids.add(issueId);
            }
        }
    }

    /**
     * Folds the enabled flag into visibility: a visible but disabled view gives DIM (-1), which no
     * real visibility value (VISIBLE 0, INVISIBLE 4, GONE 8) can equal.
     */
    private static int shown(View v) {
        return v.getVisibility() == VISIBLE && !v.isEnabled() ? DIM : v.getVisibility();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Title of the most recent AlertDialog; with no alert shown yet the shadow lookup fails.
     */
    private static CharSequence dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    @Test
    public void eachDownloadStateShowsItsLabelAndButtons() throws Exception {
        startStore();
        IssueItemView free = card("101");
        IssueItemView paid = card("102");
        // card, state set holding the issue, state, first button's label, visibility of price,
        // popup button, ring (2 s after the change), preview and delete; in the order a user meets them
        Object[][] rows = {
                {free, null, STATE_DOWNLOAD, "Download", GONE, VISIBLE, INVISIBLE, GONE, GONE},
                {free, "preparingPreviewIds", STATE_DOWNLOAD_PREPARING_PREVIEW, "Download", GONE, INVISIBLE, VISIBLE, GONE, GONE},
                {free, "downloadingPreviewIds", STATE_DOWNLOAD_DOWNLOADING_PREVIEW, "Download", GONE, VISIBLE, VISIBLE, VISIBLE, GONE},
                {free, "downloadedPreviewIds", STATE_DOWNLOAD_DOWNLOADED_PREVIEW, "Download", GONE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE},
                {free, "preparingIssueIds", STATE_PREPARING, "Download", GONE, INVISIBLE, VISIBLE, VISIBLE, VISIBLE},
                {free, "downloadingIssueIds", STATE_DOWNLOADING, "View", GONE, VISIBLE, VISIBLE, DIM, GONE},
                {free, "downloadedIssueIds", STATE_DOWNLOADED, "View", GONE, VISIBLE, INVISIBLE, GONE, VISIBLE},
                {paid, null, STATE_BUY_NOW, "Buy now", VISIBLE, VISIBLE, GONE, VISIBLE, GONE},
                {paid, "purchasedIssueIds", STATE_DOWNLOAD, "Download", GONE, VISIBLE, INVISIBLE, VISIBLE, GONE},
                // with a Google account on the device the priced issue is for sale through the store
                {paid, null, STATE_PURCHASE, "Buy now", VISIBLE, VISIBLE, GONE, VISIBLE, GONE},
                {paid, "preparingPreviewIds", STATE_PURCHASE_PREPARING_PREVIEW, "Buy now", VISIBLE, INVISIBLE, VISIBLE, VISIBLE, GONE},
                {paid, "downloadingPreviewIds", STATE_PURCHASE_DOWNLOADING_PREVIEW, "Buy now", VISIBLE, VISIBLE, VISIBLE, VISIBLE, GONE},
                {paid, "downloadedPreviewIds", STATE_PURCHASE_DOWNLOADED_PREVIEW, "Buy now", VISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE},
                {paid, "downloadingIssueIds", STATE_DOWNLOADING, "View", GONE, VISIBLE, VISIBLE, DIM, GONE},
        };
        // Rows run in order, and putState resets the lists on each row, but the Google account
        // added on the STATE_PURCHASE row stays, so every later paid row also reads with that
        // account present.
        for (Object[] row : rows) {
            IssueItemView card = (IssueItemView) row[0];
            String what = row[2] + " of " + card.getIssueId();
            // The account is added only on the row whose expected state is STATE_PURCHASE.
            if (row[2] == STATE_PURCHASE) {
                shadowOf(AccountManager.get(app)).addAccount(new Account("reader@localhost", "com.google"));
            }
            putState((String) row[1], card.getIssueId());
            Issue issue = controller.getIssue(card.getIssueId());
            // getIssueState takes the id and the digital price, so the price decides whether a row
            // gets the free or the paid set of states.
            assertEquals(what, row[2], controller.getIssueState(issue.getIdentifier(), issue.getDigitalPrice()));
            card.updateButtons("test", false);
            // Idles 2100 ms, 100 ms past the two seconds that the ring column in the legend refers
            // to.
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            assertEquals(what, row[3], text(card.getBtnFirst()));
            // btn_second is expected GONE on every row because no subscription is set up yet;
            // comparing Arrays.toString strings puts all six values in one failure message.
            int[] expected = {(int) row[4], (int) row[5], (int) row[6], (int) row[7], (int) row[8], GONE};
            int[] actual = {shown(card.findViewById(R.id.tv_issue_price)), shown(card.findViewById(R.id.btn_issue_operations)),
                    shown(card.findViewById(R.id.determinate)), shown(card.findViewById(R.id.btn_third)),
                    shown(card.findViewById(R.id.btn_fourth)), shown(card.findViewById(R.id.btn_second))};
            assertEquals(what, Arrays.toString(expected), Arrays.toString(actual));
        }

        // Subscribe shows only when the store sells subscriptions, and never on a downloaded issue
        ServiceApiConfig.subscriptions.add(new Subscription());
        // subscriptions is static and shared, so the finally clears it even when an assert fails.
        try {
            paid.updateButtons("test", false);
            assertEquals(VISIBLE, card(paid.getIssueId()).findViewById(R.id.btn_second).getVisibility());
            free.updateButtons("test", false);
            assertEquals(GONE, free.findViewById(R.id.btn_second).getVisibility());
        } finally {
            ServiceApiConfig.subscriptions.clear();
        }
    }

    @Test
    public void filterIssuesKeepsEachTabsIssuesNewestFirst() throws Exception {
        // Only the catalogue is needed, since filterIssues and sortIssuesByDate are static and
        // take the issues as a list.
        loadCatalogue();
        ArrayList<Issue> issues = new ArrayList<>(controller.getIssues());
        // An undated issue priced always_free, plus a null entry: the null is dropped from the
        // results and the undated issue sorts first.
        Issue undated = new Issue();
        undated.setIdentifier("104");
        undated.setDigitalPrice("always_free");
        issues.add(undated);
        issues.add(null);

        // All leaves out special issue 103, which the Special tab holds on its own.
        assertEquals(Arrays.asList("104", "102", "101"), idsOf(IssueListFragment.filterIssues(app, IssueFilter.ALL, issues)));
        assertEquals(Arrays.asList("103"), idsOf(IssueListFragment.filterIssues(app, IssueFilter.SPECIAL, issues)));
        // My Library: issues on the device or on their way, special or not; a preview is not enough
        putState("downloadedIssueIds", "101");
        putState("preparingIssueIds", "103");
        putState("downloadedPreviewIds", "102");
        // A downloaded preview alone keeps 102 out, while downloaded 101 and preparing 103 count,
        // ordered newest first.
        assertEquals(Arrays.asList("103", "101"), idsOf(IssueListFragment.filterIssues(app, IssueFilter.MY_LIBRARY, issues)));
        // Moving 102 to downloading, which also clears its preview list, adds it between 103 and
        // 101 by date.
        putState("downloadingIssueIds", "102");
        assertEquals(Arrays.asList("103", "102", "101"), idsOf(IssueListFragment.filterIssues(app, IssueFilter.MY_LIBRARY, issues)));

        ArrayList<Issue> list = new ArrayList<>(Arrays.asList(controller.getIssue("101"), controller.getIssue("103"),
                undated, controller.getIssue("102")));
        // Sorting happens in place: the same list comes back, newest first with the undated issue
        // at the head.
        assertSame(list, IssueListFragment.sortIssuesByDate(list));
        assertEquals(Arrays.asList("104", "103", "102", "101"), idsOf(list));
    }

    private static List<String> idsOf(List<Issue> issues) {
        List<String> ids = new ArrayList<>();
        for (Issue issue : issues) {
            ids.add(issue.getIdentifier());
        }
        return ids;
    }

    @Test
    public void buyingWithoutBillingIsRefusedAndNothingBecomesPaid() throws Exception {
        startStore();
        IssueItemView paid = card("102");
        // With billing unavailable, Buy now on the paid card gives the billing-unavailable dialog.
        tapButton(paid, R.id.btn_first);
        assertEquals(app.getString(R.string.billing_unavailable_title), dialogTitle());
        // the reader's buy strip offers the issue in its dialog, whose Buy is refused the same way
        ShadowAlertDialog.reset();
        Story story = new Story();
        story.setIssueId("102");
        home.openIssue(story, true);
        ((IssueDialog) ShadowDialog.getLatestDialog()).buyButton.performClick();
        assertEquals(app.getString(R.string.billing_unavailable_title), dialogTitle());
        // a kiosk that sells to signed-in users asks a signed-out user to sign in
        KioskSettings.kioskType = 3;
        // kioskType is static, so the finally restores 0 and other tests see the default.
        try {
            tapButton(paid, R.id.btn_first);
            assertEquals(app.getString(R.string.login_required_title), dialogTitle());
        } finally {
            KioskSettings.kioskType = 0;
        }
        // Nothing changed: price "paid" still reads BUY_NOW, the label stays, and the database
        // holds no purchased id.
        assertEquals(STATE_BUY_NOW, controller.getIssueState("102", "paid"));
        assertEquals("Buy now", text(paid.getBtnFirst()));
        assertTrue(IssueDatabase.getInstance(app).getPurchasedIssueIds().isEmpty());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletsWideFirstCardOffersBuyingThePricedIssue() throws Exception {
        // The Config qualifiers describe a wide landscape tablet, where the grid's first child is
        // an IssueFirstTabletItem with its own buy button.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup[] grid = new ViewGroup[1];
        // The array lets the condition pass the grid out of the lambda for use after the wait.
        waitFor("the store", 10000, () -> (grid[0] = (ViewGroup) tab(IssueFilter.ALL).getView()
                .findViewById(R.id.grid_issues)).getChildCount() == 2);
        IssueFirstTabletItem first = (IssueFirstTabletItem) grid[0].getChildAt(0);
        // 102 is confirmed unpurchased before the tablet card's buy button is tapped.
        assertEquals(STATE_BUY_NOW, controller.getIssueState("102", "paid"));
        first.findViewById(R.id.btn_first_issue_first).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.billing_unavailable_title), dialogTitle());
    }

    @Test
    public void downloadFromTheCardThenDeleteAfterAsking() throws Exception {
        startStore();
        IssueItemView free = card("101");
        View ring = free.findViewById(R.id.determinate);
        // My Library starts empty and shows its status text.
        assertEquals(Arrays.asList(), ids(IssueFilter.MY_LIBRARY));
        assertEquals(VISIBLE, tab(IssueFilter.MY_LIBRARY).getView().findViewById(R.id.tv_status).getVisibility());

        // Download on the free card shows the progress ring at once.
        tapButton(free, R.id.btn_first);
        assertEquals(VISIBLE, ring.getVisibility());
        // My Library takes the issue up once its download is under way
        waitFor("101 in My Library", 10000, () -> ids(IssueFilter.MY_LIBRARY).equals(Arrays.asList("101")));
        waitFor("the download", 30000, () -> controller.isDownloaded("101"));
        // Idles past the ring's two-second delay so the card settles in its downloaded look: View,
        // ring invisible, delete button visible.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("View", text(free.getBtnFirst()));
        assertEquals(INVISIBLE, ring.getVisibility());
        assertEquals(VISIBLE, free.findViewById(R.id.btn_fourth).getVisibility());
        assertEquals(Arrays.asList("101"), ids(IssueFilter.MY_LIBRARY));
        // The status text hides once My Library has an issue.
        assertEquals(GONE, tab(IssueFilter.MY_LIBRARY).getView().findViewById(R.id.tv_status).getVisibility());

        // Delete asks first; cancelling keeps the issue
        tapButton(free, R.id.btn_fourth);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_issue_message), shadowOf(ask).getMessage());
        // The negative button cancels, and the issue stays downloaded.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.isDownloaded("101"));

        tapButton(free, R.id.btn_fourth);
        // The positive button confirms; deletion finishes later, so the wait covers both the
        // controller and the My Library tab.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", 10000, () -> !controller.isDownloaded("101") && ids(IssueFilter.MY_LIBRARY).isEmpty());
        assertEquals("Download", text(free.getBtnFirst()));
        assertEquals(GONE, free.findViewById(R.id.btn_fourth).getVisibility());
        // The database no longer lists 101 among its downloaded issues.
        assertFalse(IssueDatabase.getInstance(app).getDownloadedIssueIds().contains("101"));
    }
}
