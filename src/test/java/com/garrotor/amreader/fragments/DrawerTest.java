/*
 * Exercises the navigation drawer that HomeActivity hosts: its account header, its menu rows, the
 * sign-in, name and password dialogs, and the how-to screen under Settings. start builds the
 * activity, takes the drawer fragment from its container and waits for the catalogue, and most
 * tests call it first, directly or through startSignedIn. rows reads the drawer's visibleItems
 * list, while tap drives the real RecyclerView with touch events so the row's own click handling
 * runs. header returns null for a hidden header field, which tells a signed-out drawer, with no
 * email shown, from a signed-in one.
 */
package com.garrotor.amreader.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.activity.WebViewActivity;
import com.garrotor.amreader.adapters.NavigationDrawerAdapter;
import com.garrotor.amreader.util.CategoryNames;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.prefs.SharedPrefsHelper;
import com.garrotor.android.core.settings.ReaderSettings;
import com.garrotor.android.core.user.UserManager;
import com.garrotor.app3063.R;
import com.garrotor.testing.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer as HomeActivity hosts it: the account, the menu and the how-to screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestBase {

    /**
     * Rows in drawer order for a signed-out user; the null entry is a row whose title is null,
     * between Account management and Settings.
     */
    private static final List<String> BASE_MENU = Arrays.asList("Store", "My Library", "My Bookmarks",
            "Last read article", "Latest news", "More magazines by us", "Voucher redemption",
            "Account management", null, "Settings");

    private ActivityController<HomeActivity> home;
    private HomeActivity activity;
    private NavigationDrawerFragment drawer;
    /**
     * Counts the taps so each one gets an event time a second after the one before.
     */
    private int taps;

    private void start() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = home.get();
        // The cast assumes the drawer fragment is in its container once setup returns.
        drawer = (NavigationDrawerFragment) in(R.id.container_drawer);
        waitFor("the catalogue", 10000, () -> controller.getIssues() != null && !controller.getIssues().isEmpty());
    }

    /** The fragment shown in this container of HomeActivity. */
    private Fragment in(int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private String header(int id) {
        TextView view = (TextView) drawer.getView().findViewById(id);
        // A hidden field reads as null, e.g. the email line of a signed-out drawer.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString().trim() : null;
    }

    private List<String> rows(boolean enabledOnly) {
        List<String> rows = new ArrayList<>();
        // visibleItems also holds disabled rows; enabledOnly keeps just the ones the user can act
        // on.
        for (NavigationDrawerAdapter.MenuItem item : drawer.visibleItems) {
            if (!enabledOnly || item.isEnabled()) {
                rows.add(item.getTitle());
            }
        }
        return rows;
    }

    private boolean on(String title) {
        return rows(true).contains(title);
    }

    /** A finger's tap on the row with this text, a second after the last one (no double tap). */
    private void tap(String title) {
        // Counted over all rows so it matches the list's adapter position; an absent title gives
        // -1, and the row lookup below then yields null.
        int position = rows(false).indexOf(title);
        RecyclerView list = (RecyclerView) drawer.getView().findViewById(R.id.RecyclerView);
        // Scrolls the row into view and lets 20 ms of looper time pass so a view exists for it.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row, where the tap lands.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Now plus 1 s per tap so far, e.g. +3000 ms on the third, so no two taps fall inside a
        // double-tap window.
        long time = SystemClock.uptimeMillis() + 1000 * ++taps;
        // Down and up at the same point 50 ms apart make a plain tap, not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void tapHeader() {
        // In these tests this opens the sign-in dialog when signed out and switches to the account
        // rows when signed in.
        drawer.getView().findViewById(R.id.layout_user_container).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View dialog(String tag) {
        // Throws NullPointerException when no fragment has the tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void type(View dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /** Taps the header of a signed-out drawer and signs in through the dialog it opens. */
    private void signIn(String email, String password) throws Exception {
        tapHeader();
        View signIn = dialog("sign_in");
        type(signIn, R.id.et_email, email);
        type(signIn, R.id.et_password, password);
        // The result comes back later, so callers wait for its effect.
        signIn.findViewById(R.id.btn_sign_in).performClick();
    }

    private void startSignedIn() throws Exception {
        start();
        signIn("jane@localhost", "pw");
        // The header shows this name only once the sign in has gone through.
        waitFor("the sign in", 10000, () -> "Jane".equals(header(R.id.tv_user_name)));
    }

    private String startedPage() {
        // Takes the next started activity and fails unless it is WebViewActivity; the page is
        // passed as the url extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void drawerOpensWithSignInAndTheBaseMenu() throws Exception {
        start();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.btn_menu).performClick();
        // Twenty steps of 50 ms give the slide a second of looper time.
        for (int i = 0; i < 20; i++) {
            // the slide runs in computeScroll, which each drawn frame calls (here nothing draws)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // Signed out, the name field reads SIGN IN and the email line is hidden.
        assertEquals("SIGN IN", header(R.id.tv_user_name));
        assertNull(header(R.id.tv_user_email));
        assertEquals(BASE_MENU, rows(false));
        // With nothing saved, My Bookmarks and Last read article are disabled, and the untitled
        // row is never enabled.
        assertEquals(Arrays.asList("Store", "My Library", "Latest news", "More magazines by us",
                "Voucher redemption", "Account management", "Settings"), rows(true));

        // the drawer's view made anew shows each row once
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().detach(drawer).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(drawer).commit();
        fm.executePendingTransactions();
        // A rebuild that added the rows again would double this list.
        assertEquals(BASE_MENU, rows(false));
    }

    @Test
    public void signingInShowsNameAndEmailAndBuysNothing() throws Exception {
        // the issues the server says a user owns arrive after the start and again after the sign in
        final int[] entitlements = new int[1];
        // Every issue-listener call is counted; two are expected, one after the start and one
        // after the sign in.
        controller.addIssueListener((status, issues) -> entitlements[0]++);
        start();
        signIn("reader@localhost", "wrong");
        View signIn = dialog("sign_in");
        TextView error = (TextView) signIn.findViewById(R.id.tv_error);
        // A wrong password keeps the dialog open with its error and leaves the header signed out.
        waitFor("the refusal", 10000, () -> "Wrong email or password".equals(error.getText().toString()));
        assertEquals("SIGN IN", header(R.id.tv_user_name));

        // The retry uses the same dialog, now with the right password.
        type(signIn, R.id.et_email, "jane@localhost");
        type(signIn, R.id.et_password, "pw");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        waitFor("the user in the header", 10000, () -> "jane@localhost".equals(header(R.id.tv_user_email)));
        assertEquals("Jane", header(R.id.tv_user_name));
        // On success the dialog is removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sign_in"));
        waitFor("the new user's issues", 10000, () -> entitlements[0] == 2);
        assertFalse(controller.isPurchased("102"));
    }

    @Test
    public void changingTheNameUpdatesTheHeaderAndSurvivesARestart() throws Exception {
        startSignedIn();
        tapHeader();
        // A signed-in header swaps the menu for the account rows.
        assertEquals(Arrays.asList("Change your name", "Change password", "Sign out"), rows(true));
        tap("Change your name");
        // Both account dialogs use the fragment tag "tag".
        View name = dialog("tag");
        // The field starts from the stored first name in lower case.
        assertEquals("jane", ((EditText) name.findViewById(R.id.et_first_name)).getText().toString());
        type(name, R.id.et_first_name, "mary");
        type(name, R.id.et_last_name, "SMITH");
        name.findViewById(R.id.btn_save_name).performClick();
        // Each part is shown with only its first letter upper case: mary and SMITH become Mary
        // Smith.
        assertEquals("Mary Smith", header(R.id.tv_user_name));

        // A new activity must show the name again, so it has to be stored, not just held in the
        // view.
        home.pause().stop().destroy();
        start();
        assertEquals("Mary Smith", header(R.id.tv_user_name));
        assertEquals("jane@localhost", header(R.id.tv_user_email));
    }

    @Test
    public void changingThePasswordGoesToTheServer() throws Exception {
        startSignedIn();
        tapHeader();
        tap("Change password");
        View change = dialog("tag");
        TextView error = (TextView) change.findViewById(R.id.tv_error);
        type(change, R.id.et_old_password, "not-pw");
        type(change, R.id.et_new_password, "pw2");
        change.findViewById(R.id.btn_change_password).performClick();
        // A wrong old password is refused and the dialog stays open for the retry below.
        waitFor("the refusal", 10000, () -> "The password could not be changed".equals(error.getText().toString()));

        type(change, R.id.et_old_password, "pw");
        change.findViewById(R.id.btn_change_password).performClick();
        waitFor("the change", 10000, () -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // Two separate sign-ins record their results by index; after the change the old password
        // must fail and the new one succeed.
        final Boolean[] signedIn = new Boolean[2];
        new UserManager(app).signIn("jane@localhost", "pw", ok -> signedIn[0] = ok);
        new UserManager(app).signIn("jane@localhost", "pw2", ok -> signedIn[1] = ok);
        waitFor("both sign ins", 10000, () -> signedIn[0] != null && signedIn[1] != null);
        // Arrays.asList over the Boolean array gives [false, true] when they do.
        assertEquals(Arrays.asList(false, true), Arrays.asList(signedIn));
    }

    @Test
    public void signingOutAsksAndReturnsToSignIn() throws Exception {
        startSignedIn();
        tapHeader();
        tap("Sign out");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sign out?", shadowOf(ask).getMessage().toString());
        // Declining keeps the user signed in.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Jane", header(R.id.tv_user_name));

        tap("Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("SIGN IN", header(R.id.tv_user_name));
        assertEquals(BASE_MENU, rows(false));
        // Signing out clears both the stored user and the token.
        assertNull(new UserManager(app).getUserInfo());
        assertNull(new SharedPrefsHelper(app).getUserToken());
        tapHeader();
        assertTrue(dialog("sign_in") != null);
    }

    @Test
    public void eachBaseMenuItemReachesItsScreenOrPage() throws Exception {
        start();
        ViewPager store = (ViewPager) activity.findViewById(R.id.pager_store);
        tap("My Library");
        // My Library is page 2 of the store pager and Store is page 0.
        assertEquals(2, store.getCurrentItem());
        tap("Store");
        assertEquals(0, store.getCurrentItem());
        tap("Latest news");
        assertTrue(startedPage().endsWith("/pages/news.html"));
        tap("More magazines by us");
        // This row opens the store URL itself, not a page on the content server.
        assertEquals(com.garrotor.android.core.serviceAPI.AppConfig.storeUrl, startedPage());
        tap("Voucher redemption");
        assertTrue(startedPage().endsWith("/pages/voucher.html"));
        tap("Account management");
        assertTrue(startedPage().endsWith("/pages/account.html"));
        tap("Settings");
        // Settings shows the how-to screen in the content container.
        assertTrue(in(R.id.container_content) instanceof HowToNavigateFragment);
    }

    @Test
    public void bookmarksAndLastReadTurnOnOnlyWhenThereIsSomethingToOpen() throws Exception {
        // A last-read position is saved before start for issue 101, which is not downloaded yet.
        new ReaderSettings(app).saveLastRead("101", 1, 0);
        start();
        assertFalse(on("Last read article"));
        assertFalse(on("My Bookmarks"));
        tap("My Bookmarks");
        // A disabled row opens nothing in the panel.
        assertNull(in(R.id.container_panel));

        download("101", false);
        Story story = controller.getStories("101").get(0);
        // Each call toggles the bookmark: the first marks the story, the second unmarks it, the
        // third marks it again.
        activity.bookmarkStory(story, marked -> { });
        assertTrue(on("My Bookmarks"));
        tap("My Bookmarks");
        assertTrue(in(R.id.container_panel) instanceof NavigationTableContentFragment);
        activity.onBackPressed();
        activity.bookmarkStory(story, marked -> { });
        assertFalse(on("My Bookmarks"));
        activity.bookmarkStory(story, marked -> { });

        home.pause().stop().destroy();
        start();
        // After the restart the bookmark is found by a scan that finishes later, hence the wait.
        waitFor("the bookmark scan", 10000, () -> on("My Bookmarks"));
        assertTrue(on("Last read article"));
        tap("Last read article");
        assertTrue(in(R.id.container_content) instanceof IssueFragment);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // The tag is the one the support library's FragmentPagerAdapter gives its page 0 fragment.
        IssueListFragment store = (IssueListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_store + ":0");
        // Deleting the downloaded issue turns Last read article off again.
        CategoryNames.confirmDelete(activity, controller.getIssue("101"), store, controller, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", 10000, () -> !on("Last read article"));
    }

    @Test
    public void bookmarkScanEndingAfterTheScreenClosedIsHarmless() throws Exception {
        // the drawer's bookmark scan ends only after the user left the app
        List<Runnable> scans = new ArrayList<>();
        // AsyncTasks are collected instead of run, so their work can be finished after the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause().stop().destroy();
        for (Runnable scan : scans) {
            scan.run();
        }
        // Nothing is asserted: the test fails only if the late results throw when delivered.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void howToScreenShowsItsHintsAndSurvivesARotation() throws Exception {
        start();
        tap("Settings");
        HowToNavigateFragment howTo = (HowToNavigateFragment) in(R.id.container_content);
        ListView list = (ListView) howTo.getView().findViewById(R.id.list_how_to_nav_left);
        // Twelve entries; position 4 has view type 0 and is left out of the titles read below.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(0, list.getAdapter().getItemViewType(4));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            if (i != 4) {
                titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_item_how)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Tap on screen", "Scroll up and down", "Swipe left and right", "Pinch and stretch",
                "Page mode", "Text mode", "Day mode", "Night mode", "Bookmark", "Text size", "Share"), titles);

        RuntimeEnvironment.setQualifiers("+land");
        home.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        // The very same instance after the change means the fragment was kept, not recreated.
        assertTrue(in(R.id.container_content) == howTo);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void howToScreenOnATabletShowsTwoListsSideBySideInLandscape() throws Exception {
        start();
        tap("Settings");
        View howTo = in(R.id.container_content).getView();
        // On a tablet in landscape the hints split into two lists, 4 on the left and 7 on the
        // right.
        assertEquals(4, ((ListView) howTo.findViewById(R.id.list_how_to_nav_left)).getAdapter().getCount());
        assertEquals(7, ((ListView) howTo.findViewById(R.id.list_how_to_nav_right)).getAdapter().getCount());
        LinearLayout columns = (LinearLayout) howTo.findViewById(R.id.how_to_navigate_layout);
        View line = howTo.findViewById(R.id.how_to_navigate_line);
        assertEquals(LinearLayout.HORIZONTAL, columns.getOrientation());
        assertEquals(View.VISIBLE, line.getVisibility());

        // Back in portrait, the same views switch to one vertical column and the divider is
        // hidden.
        RuntimeEnvironment.setQualifiers("+port");
        home.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(LinearLayout.VERTICAL, columns.getOrientation());
        assertEquals(View.GONE, line.getVisibility());
    }
}
