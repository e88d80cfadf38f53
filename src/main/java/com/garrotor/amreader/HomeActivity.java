/*
 * Hosts the store pager, the navigation drawer and a content container whose back stack decides
 * what is on screen. Every screen or table that opens is pushed onto that stack.
 * onBackStackChanged then reads the top of the container and updates the reader reference, the
 * pager's visibility, the header and the drawer's Content or last read row. Catalogue answers from
 * IssueController arrive in onIssueListLoaded, which tells each store tab to reload. Reader,
 * drawer, payment and account callbacks end in controller calls, bookmark database changes,
 * dialogs or new screens.
 */
package com.garrotor.amreader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.garrotor.amreader.activity.WebViewActivity;
import com.garrotor.amreader.analytics.AnalyticsReporter;
import com.garrotor.amreader.callbacks.AccountCallback;
import com.garrotor.amreader.dialogs.ShareIntentDialog;
import com.garrotor.amreader.fragments.HowToNavigateFragment;
import com.garrotor.amreader.fragments.IssueFragment;
import com.garrotor.amreader.fragments.IssueListFragment;
import com.garrotor.amreader.fragments.NavigationDrawerFragment;
import com.garrotor.amreader.fragments.NavigationTableContentFragment;
import com.garrotor.amreader.fragments.accountSetting.SignInFragment;
import com.garrotor.amreader.model.StoryLink;
import com.garrotor.amreader.util.AccessDialogs;
import com.garrotor.amreader.util.CategoryNames;
import com.garrotor.amreader.util.StoryNavigator;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.download.IssueDownloader;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.payment.PaymentAction;
import com.garrotor.android.core.payment.PaymentManager;
import com.garrotor.android.core.payment.PurchaseVerifier;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.serviceAPI.DownloadStatus;
import com.garrotor.android.core.settings.ReaderSettings;
import com.garrotor.android.core.user.UserManager;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.app3063.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one screen: the store as tabs (All, Special, My Library) under a header, the
 * navigation drawer, and above the store the reader or another screen the drawer opens. Back
 * returns from each of those to the screen below, last to the store.
 */
public class HomeActivity extends FragmentActivity implements IssueFragment.ReaderHost,
        IssueListFragment.IssueListListener, IssueListFragment.IssueActionListener,
        NavigationDrawerFragment.OnMenuItemSelectedListener, AccountCallback,
        IssueController.IssueListListener, PaymentManager.PaymentManagerListener {

    /**
     * Tab titles in pager order. The last entry is My Library: getItem flags it, and the drawer's
     * My Library item selects it by index TABS.length - 1, which is 2.
     */
    private static final int[] TABS = {R.string.tab_all, R.string.tab_special, R.string.txt_my_library};

    private IssueController controller;
    private DrawerLayout drawerLayout;
    private View header;
    private ViewPager storePager;
    private NavigationDrawerFragment drawer;
    /** The issue on screen, or null in the store. */
    private IssueFragment reader;
    /** While an issue is open the drawer's last read row reads "Content" (its table of contents). */
    private boolean contentRow;
    /** A catalogue request to the server is under way (not a load from the database). */
    private boolean fetching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        controller = IssueController.getInstance(getApplicationContext());
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        header = findViewById(R.id.layout_header);
        findViewById(R.id.btn_menu).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        storePager = (ViewPager) findViewById(R.id.pager_store);
        // A limit of TABS.length - 1 (2) keeps all three tab fragments alive, so onDataChanged
        // finds each of them in the fragment manager's list.
        storePager.setOffscreenPageLimit(TABS.length - 1);
        storePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each tab gets its index and the tab count. The boolean is true only for the
                // last, My Library, tab.
                return IssueListFragment.newInstance(position, TABS.length, position == TABS.length - 1);
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TABS[position]);
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the drawer, so a new one is
        // added only when none is found. This keeps a single drawer.
        drawer = (NavigationDrawerFragment) fm.findFragmentById(R.id.container_drawer);
        if (drawer == null) {
            drawer = new NavigationDrawerFragment();
            fm.beginTransaction().add(R.id.container_drawer, drawer).commit();
        }
        // Every back-stack change, including pops from Back and from onRefresh, runs
        // onBackStackChanged to work out the screen state again.
        fm.addOnBackStackChangedListener(this::onBackStackChanged);
        controller.addIssueListener(this);
        // App open is reported only on a fresh start, not after recreation. The "opened"
        // preference makes the first report's flag true and every later one false.
        if (savedInstanceState == null) {
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            AnalyticsReporter.getInstance().trackOpenApp(version(), !prefs.getBoolean("opened", false));
            prefs.edit().putBoolean("opened", true).apply();
        }
        // Runs on every creation. The result arrives later, through onIssueListLoaded.
        loadCatalogue();
    }

    /** The drawer's rows exist once its view does; the web page rows lead somewhere from the start. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawer.setMenuItemState(getString(R.string.txt_latest_news), true);
        drawer.setMenuItemState(getString(R.string.txt_more_magazines_by_us), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Session end is reported on every stop, with the orientation at that moment.
        AnalyticsReporter.getInstance().trackSessionEnd(orientation());
        AnalyticsReporter.getInstance().flush();
    }

    @Override
    protected void onDestroy() {
        controller.removeIssueListener(this);
        // isFinishing tells a real close from a configuration change, so the close is tracked only
        // when the activity goes away for good.
        if (isFinishing()) {
            AnalyticsReporter.getInstance().trackCloseApp(orientation(), version());
            AnalyticsReporter.getInstance().flush();
        }
        super.onDestroy();
    }

    private String orientation() {
        return AppUtils.isLandscape(this) ? "landscape" : "portrait";
    }

    /**
     * The version name, or null when the package lookup fails; the analytics calls receive that
     * null as it is.
     */
    private String version() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise the default handling pops the content back
        // stack, and with an empty stack it finishes the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Online, installs the reader package that Reader 4 story pages need if it is not on the device
     * yet, and fetches the catalogue when it is stale; otherwise reads the stored catalogue.
     */
    public void loadCatalogue() {
        boolean online = AppUtils.isNetworkAvailable(this);
        // The check only looks for a "reader2" folder in the issues directory. While that folder
        // exists, no reader package download is queued.
        if (online && !new File(ResourceStorage.getIssuesDir(this), "reader2").exists()) {
            new IssueDownloader(this, null).enqueueRemoteDesignPack(AppConfig.readerPackUrl);
        }
        if (online && controller.isIssueListStale()) {
            // fetching marks that the answer came from the server and should update the last fetch
            // time; a database load leaves it false.
            fetching = true;
            controller.loadIssues();
        } else {
            controller.loadIssueListFromDb(this);
        }
    }

    @Override
    public void onIssueListLoaded(DownloadStatus status, ArrayList<Issue> issues) {
        // Only a successful server fetch records a new fetch time. A failed fetch or a database
        // load keeps the old time.
        if (fetching && status == DownloadStatus.Success) {
            controller.setLastFetchTime(System.currentTimeMillis());
        }
        // The flag is cleared on every answer, so a later database load is not mistaken for a
        // fetch.
        fetching = false;
        for (Issue issue : issues) {
            // Fills the shared map from issue id to name. An id seen again overwrites its earlier
            // name.
            CategoryNames.names.put(issue.getIdentifier(), issue.getIssueName());
        }
        onDataChanged();
    }

    /** Every store tab takes up the catalogue again. */
    @Override
    public void onDataChanged() {
        // Tabs are reached through the fragment manager, not the adapter, so every attached
        // IssueListFragment reloads.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IssueListFragment) {
                ((IssueListFragment) fragment).loadIssues();
            }
        }
    }

    /** The open issue was deleted: back to the store. */
    @Override
    public void onRefresh() {
        // Popping with a null name and INCLUSIVE empties the whole back stack, which closes every
        // screen and table. onBackStackChanged then shows the store.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** The last read issue left the device: the drawer's last read row goes off. */
    @Override
    public void onDownloadStateChanged(String issueId, boolean isDownload) {
        // Only the removal (isDownload false) of the issue saved as last read disables the row.
        // Other issues and completed downloads leave it alone.
        if (!isDownload && issueId.equals(new ReaderSettings(this).getLastReadIssueId())) {
            drawer.setMenuItemState(getString(R.string.txt_last_read_article), false);
        }
    }

    private boolean lastReadAvailable() {
        return controller.isDownloaded(new ReaderSettings(this).getLastReadIssueId());
    }

    public int getHeaderHeight() {
        // This is the height from the layout parameters, not a measured one, so a wrap or match
        // setting comes back as its negative constant.
        return header.getLayoutParams().height;
    }

    /**
     * Opens an issue in the reader: at a page index, or at the story (position 0 or -1; a null
     * story opens the issue at its start), in text (0) or PDF (1) mode.
     */
    public void showIssue(String issueId, int position, int readMode, boolean isPreview, Story story) {
        // The current issue is set before the screen opens, so the drawer's Content item and
        // showTable's comparison both refer to this issue.
        controller.setCurrentIssue(issueId);
        showScreen(IssueFragment.newInstance(issueId, position, isPreview, readMode, story, null));
    }

    /**
     * Opens a story in the reader when its full issue is on the device; otherwise (as from a
     * preview's buy strip) the issue's dialog offers to buy or download it.
     */
    public void openIssue(Story story, boolean fromPreview) {
        if (controller.isDownloaded(story.getIssueId())) {
            // The story opens as a full issue, at position 0 in text mode (0).
            showIssue(story.getIssueId(), 0, 0, false, story);
        } else {
            // When the issue is not downloaded, the story link, built with the configured story
            // source, goes to StoryNavigator.
            StoryNavigator.open(this, new StoryLink(story.getIssueId(), story.getStoryId(), AppConfig.storySource));
        }
    }

    private void showScreen(Fragment screen) {
        // Each screen replaces the previous one in the container, but the back-stack entry lets
        // Back restore it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_content, screen)
                .addToBackStack(null).commit();
    }

    private void onBackStackChanged() {
        // The container is empty only after every screen has been popped, and an empty container
        // means the store is showing.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container_content);
        reader = screen instanceof IssueFragment ? (IssueFragment) screen : null;
        // INVISIBLE, unlike GONE, keeps the pager laid out underneath the screen.
        storePager.setVisibility(screen == null ? View.VISIBLE : View.INVISIBLE);
        if (screen == null) {
            // Back in the store, the current issue is cleared to an empty id.
            controller.setCurrentIssue("");
            header.setVisibility(View.VISIBLE);
        }
        // The row is relabelled only when the state flips. Opening the reader finds the last read
        // row, enables it and renames it Content. Leaving the reader renames it back and enables
        // it only if the last read issue is downloaded.
        if (contentRow != (reader != null)) {
            contentRow = reader != null;
            drawer.setMenuItemStateWithLabel(getString(contentRow ? R.string.txt_last_read_article : R.string.txt_content),
                    contentRow || lastReadAvailable(), getString(contentRow ? R.string.txt_content : R.string.txt_last_read_article));
        }
    }

    /** The stories as a table on the right; a tapped story opens, the close button closes it. */
    private void showTable(List<Story> stories) {
        final FragmentManager fm = getSupportFragmentManager();
        NavigationTableContentFragment table = new NavigationTableContentFragment();
        fm.beginTransaction().add(R.id.container_panel, table).addToBackStack(null).commit();
        // Running the transaction now creates the table's view before showTable fills it.
        fm.executePendingTransactions();
        table.showTable(stories, story -> {
            // Every answer, including the null one from closing, first pops the table's back-stack
            // entry.
            fm.popBackStack();
            // A story from the open issue jumps inside the reader. A story from another issue goes
            // through openIssue, and a null story just closes the table.
            if (story != null && reader != null && story.getIssueId().equals(controller.getCurrentIssueId())) {
                reader.showStory(story);
            } else if (story != null) {
                openIssue(story, false);
            }
        });
    }

    private ArrayList<Story> bookmarks() {
        IssueDatabase database = IssueDatabase.getInstance(this);
        ArrayList<Story> stories = new ArrayList<>();
        // Collects the bookmarks of every issue in the database, in the order getIssueIds returns
        // them.
        for (String issueId : database.getIssueIds()) {
            stories.addAll(database.getBookmarks(issueId));
        }
        return stories;
    }

    private void openWebPage(String url) {
        startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
    }

    @Override
    public void onMenuItemSelected(String menuId) {
        drawerLayout.closeDrawers();
        // A null id only closes the drawer.
        if (menuId == null) {
            return;
        }
        switch (menuId) {
            case "MENU_ITEM_ISSUE_LIST":
            case "MENU_ITEM_MY_LIBRARY":
                // Both items first clear the back stack so the store shows, then select tab 0 or
                // the last tab.
                onRefresh();
                storePager.setCurrentItem(menuId.equals("MENU_ITEM_ISSUE_LIST") ? 0 : TABS.length - 1);
                break;
            case "MENU_ITEM_CONTENT":
                showTable(controller.getStories(controller.getCurrentIssueId()));
                break;
            case "MENU_ITEM_BOOKMARK":
                showTable(bookmarks());
                break;
            case "MENU_ITEM_ISSUE_VIEW":
                ReaderSettings settings = new ReaderSettings(this);
                // Resumes at the page and mode stored by saveReadingState. The null story makes
                // the issue open at that saved page.
                showIssue(settings.getLastReadIssueId(), settings.getLastReadPage(), settings.getLastReadMode(), false, null);
                break;
            case "MENU_ITEM_LATEST_NEWS":
                openWebPage(AppConfig.rssInfo.getRssUrl().getUrl());
                break;
            case "MENU_ITEM_MORE_MAGAZINES":
                openWebPage(AppConfig.storeUrl);
                break;
            case "MENU_ITEM_SETTINGS":
                showScreen(HowToNavigateFragment.newInstance());
                break;
            case "MENU_ITEM_LOGIN":
                SignInFragment.newInstance(this, this).show(getSupportFragmentManager(), "sign_in");
                break;
        }
    }

    @Override
    public void onToggleControls() {
        // Switches between VISIBLE and GONE; GONE gives the header's space to the content.
        header.setVisibility(header.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onShowHeader() {
        header.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void onPageSwitch() {
        onHideHeader();
    }

    /** A full issue's place is kept for the drawer's last read row; a preview's is not. */
    @Override
    public void saveReadingState(String issueId, int curMode, int curPage, boolean isPreview) {
        if (!isPreview) {
            new ReaderSettings(this).saveLastRead(issueId, curMode, curPage);
        }
    }

    /** Marks the story, or unmarks it when it was marked; the callback hears which. */
    public void bookmarkStory(Story story, IssueFragment.BookmarkCallback callback) {
        IssueDatabase database = IssueDatabase.getInstance(this);
        // marked holds the new state: true when the story was not bookmarked before this call.
        boolean marked = !database.isBookmarked(story.getIssueId(), story.getStoryId());
        if (marked) {
            database.addBookmark(story.getIssueId(), story.getStoryId());
        } else {
            database.removeBookmark(story.getIssueId(), story.getStoryId());
        }
        // The drawer's bookmarks row is enabled while any issue still has a bookmark, counted
        // again after this change.
        drawer.setMenuItemState(getString(R.string.txt_my_bookmarks), !bookmarks().isEmpty());
        callback.onBookmarkResult(marked);
    }

    /** The callback hears whether any of the stories is bookmarked. */
    public void checkBookmarks(ArrayList<Story> stories, IssueFragment.BookmarkCallback callback) {
        boolean marked = false;
        // The loop stops at the first bookmarked story. A null or empty list reports false.
        for (int i = 0; stories != null && i < stories.size() && !marked; i++) {
            marked = IssueDatabase.getInstance(this).isBookmarked(stories.get(i).getIssueId(), stories.get(i).getStoryId());
        }
        callback.onBookmarkResult(marked);
    }

    public void shareStory(Story story) {
        ShareIntentDialog.newInstance(story).show(getSupportFragmentManager(), "share");
    }

    /** Buys the issue through store billing; the answer comes to onPaymentResult. */
    public void purchaseIssue(Issue issue) {
        new PurchaseVerifier(this, this).purchase(issue.getIdentifier());
    }

    /** Subscriptions are sold through store billing only. */
    public void subscribe() {
        // When billing is supported, nothing happens here.
        if (!new PurchaseVerifier(this, this).isSupported()) {
            AccessDialogs.showBillingUnavailableDialog(this);
        }
    }

    @Override
    public void onPaymentResult(Object result, PaymentAction which, DownloadStatus status) {
        // Only purchase results are handled. On success the result is cast to a String and passed
        // to markPurchased; any other status shows the billing unavailable dialog.
        if (which == PaymentAction.ACTION_PURCHASE_ITEM) {
            if (status == DownloadStatus.Success) {
                controller.markPurchased((String) result);
            } else {
                AccessDialogs.showBillingUnavailableDialog(this);
            }
        }
    }

    @Override
    public void onBuyIssue(Story story) {
        // Does the same as purchaseIssue, using the story's issue id.
        new PurchaseVerifier(this, this).purchase(story.getIssueId());
    }

    @Override
    public void onSubscribe(Story story) {
        subscribe();
    }

    @Override
    public void onDownloadIssue(Story story) {
        controller.downloadIssue(story.getIssueId(), false);
    }

    @Override
    public void onSignIn() {
        // After sign-in the drawer's user rows are refreshed and the controller is asked to
        // refresh the issues.
        drawer.refreshUserState();
        controller.refreshIssues();
    }

    @Override
    public void onSignOut() {
        // The user is signed out locally first, so the drawer's refresh shows the signed-out
        // state.
        new UserManager(this).signOut();
        drawer.refreshUserState();
    }
}
