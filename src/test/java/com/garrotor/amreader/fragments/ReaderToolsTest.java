/*
 * Drives HomeActivity under Robolectric through the reader tools of issue 101. The tests cover
 * tapping the PDF page, bookmarking one or two stories, the PDF/text switch, the table of
 * contents, the preview buy strip, the gallery popup, font size with night mode, and in-page
 * links. Most tests build the activity and open the issue through openPdf or openText, then act on
 * views found by id. After each action they idle the main looper so that posted work lands before
 * the asserts. Helpers reach the hosted IssueFragment, its PDF view, the dialog fragment tagged
 * "Hello", the drawer's bookmarks row and the rows of the table panel, while page and find locate
 * a story's web view by the story id in its last loaded URL.
 */
package com.garrotor.amreader.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.activity.WebViewActivity;
import com.garrotor.amreader.adapters.NavigationDrawerAdapter;
import com.garrotor.amreader.dialogs.IssueDialog;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.view.AMPDFView;
import com.garrotor.android.core.view.IssueViewer;
import com.garrotor.app3063.R;
import com.garrotor.testing.AppTestBase;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's tools in downloaded issue 101 as HomeActivity hosts IssueFragment: PDF page 1 holds
 * story 1011, page 2 both 1011 and 1012 (folios "1,2" and "2,3").
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest extends AppTestBase {

    /**
     * Titles of stories 1011 and 1012 in that order, as both the bookmark chooser and the table
     * panel show them.
     */
    private static final String LEAD = "Spring 2026: the lead story", NOTES = "Spring 2026: notes and letters";

    /**
     * openPdf sets this only while it is null, so a second openPdf in one test reuses the same
     * activity; openText and several tests replace it with a fresh one.
     */
    private HomeActivity home;

    /**
     * The fragment now in the content container, cast to IssueFragment; the cast throws if another
     * fragment has taken the container.
     */
    private IssueFragment reader() {
        return (IssueFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    private AMPDFView pdf() {
        return ((IssueViewer) home.findViewById(R.id.issue_viewer)).getPdfView();
    }

    /** Opens issue 101 in PDF mode at its first page. */
    private void openPdf() throws Exception {
        // Building once per test lets bookmarkIsKeptAcrossReopeningAndListedInMyBookmarks go back
        // and reopen the issue in the same activity, so the selected bookmark must come back from
        // storage.
        if (home == null) home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        download("101", false);
        home.showIssue("101", -1, 1, false, null);
        // Runs the work the show call posted, so the viewer starts loading before the wait.
        ShadowLooper.idleMainLooper();
        // The loading layout turning GONE is the condition handed to waitFor as the sign that the
        // pages are up.
        waitFor("the pages", 10000, () -> home.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    /** Opens issue 101 in text mode at story 1011, as a link to the story does, and returns its page. */
    private WebView openText() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        download("101", false);
        // The first story of issue 101, which page("1011") below expects to be the one loaded.
        home.openIssue(controller.getStories("101").get(0), false);
        ShadowLooper.idleMainLooper();
        return page("1011");
    }

    /** The web view that loaded the story's page. */
    private WebView page(String storyId) throws Exception {
        // A one-element array lets the lambda pass its result out, since a lambda may only capture
        // effectively final locals.
        WebView[] found = new WebView[1];
        // The trailing "&" keeps an id from matching a longer one: "storyID=101&" does not match a
        // URL holding "storyID=1011&".
        waitFor("the page of " + storyId, 10000, () -> (found[0] = find(reader().getView(), "storyID=" + storyId + "&")) != null);
        return found[0];
    }

    /**
     * Depth-first search of the view tree for the first WebView whose last loaded URL contains the
     * text; it returns null when none does.
     */
    private static WebView find(View view, String url) {
        // A WebView ends the search on its branch: its own children are never searched, even when
        // its URL does not match.
        if (view instanceof WebView) {
            String loaded = shadowOf((WebView) view).getLastLoadedUrl();
            return loaded != null && loaded.contains(url) ? (WebView) view : null;
        }
        // The instanceof test in the loop condition makes a plain view end the loop at once and
        // return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i), url);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap on the PDF page, confirmed as single once the double-tap time passed. */
    private void tapPage() {
        // Down and up fall at the same point and only 50 ms apart, so the gesture is a short tap
        // and not a drag or long press.
        long t = SystemClock.uptimeMillis();
        pdf().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pdf().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Clicks the view with that id in the activity, then idles the looper so that what the click
     * posted has run.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Content view of the dialog fragment tagged "Hello"; with no such fragment the lookup returns
     * null and getView throws.
     */
    private View dialog() {
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Hello")).getView();
    }

    /** Whether the drawer offers My Bookmarks. */
    private boolean bookmarksRowOn() {
        // Finds the row by its localized title and returns its enabled state; a row that is
        // missing also gives false.
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_drawer);
        for (NavigationDrawerAdapter.MenuItem item : drawer.visibleItems) {
            if (item.getTitle().equals(home.getString(R.string.txt_my_bookmarks))) return item.isEnabled();
        }
        return false;
    }

    /**
     * Reads the bookmark straight from the database, so the asserts check what was stored and not
     * only the button state.
     */
    private boolean marked(String storyId) {
        return IssueDatabase.getInstance(app).isBookmarked("101", storyId);
    }

    /** The rows of the table panel, tapped at the index when it is not -1. */
    private List<String> table(int tap) {
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.rv_item_section);
        // Idling first lets the adapter bind its rows before they are read.
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children of the RecyclerView are read, so the list holds what is
        // on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_story_title)).getText().toString());
        }
        // Titles are gathered before the tap, since the tap can open a story and take the panel
        // away.
        if (tap >= 0) {
            rows.getChildAt(tap).performClick();
            ShadowLooper.idleMainLooper();
        }
        return titles;
    }

    @Test
    public void tapOnThePageTogglesTheToolbarAndHeader() throws Exception {
        openPdf();
        View bar = home.findViewById(R.id.view_group_bottom), header = home.findViewById(R.id.layout_header);
        // The page opens with the bottom bar hidden and the header shown; each tap swaps the two.
        assertEquals(View.GONE, bar.getVisibility());
        tapPage();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar_bottom).getVisibility());
        assertEquals(View.GONE, header.getVisibility());
        tapPage();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void bookmarkIsKeptAcrossReopeningAndListedInMyBookmarks() throws Exception {
        openPdf();
        // Page 1 holds only story 1011, so the button marks it at once with no chooser.
        click(R.id.img_bookmark);
        assertTrue(marked("1011"));
        assertTrue(home.findViewById(R.id.img_bookmark).isSelected());

        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        openPdf();
        assertTrue(home.findViewById(R.id.img_bookmark).isSelected());
        // My Bookmarks then lists the single marked story by its title.
        home.onMenuItemSelected("MENU_ITEM_BOOKMARK");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(LEAD), table(-1));
        home.onBackPressed();
        ShadowLooper.idleMainLooper();

        // A second tap on a marked single-story page removes the mark.
        click(R.id.img_bookmark);
        assertFalse(marked("1011"));
        assertFalse(home.findViewById(R.id.img_bookmark).isSelected());
    }

    @Test
    public void pageWithTwoStoriesAsksWhichToBookmark() throws Exception {
        openPdf();
        // Page 2 holds both stories, so the bookmark tap opens a chooser; the drawer row stays off
        // while nothing is bookmarked.
        pdf().setCurrentPage(2);
        ShadowLooper.idleMainLooper();
        assertFalse(bookmarksRowOn());
        click(R.id.img_bookmark);
        ListView list = (ListView) dialog().findViewById(R.id.lv_stories);
        assertEquals(Arrays.asList(LEAD, NOTES), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        // Checking row 1 picks NOTES, that is story 1012, and leaves 1011 unmarked.
        list.setItemChecked(1, true);
        dialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(marked("1012"));
        assertFalse(marked("1011"));
        assertTrue(home.findViewById(R.id.img_bookmark).isSelected());
        assertTrue(bookmarksRowOn());

        // The chooser reopens with 1012 already checked; moving the check to row 0 swaps the
        // bookmark over to 1011.
        click(R.id.img_bookmark);
        list = (ListView) dialog().findViewById(R.id.lv_stories);
        assertTrue(list.isItemChecked(1));
        list.setItemChecked(0, true);
        list.setItemChecked(1, false);
        dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(marked("1011"));
        assertFalse(marked("1012"));
    }

    @Test
    public void bookmarkAndShareOnAPageWithoutStoriesDoNothing() throws Exception {
        openPdf();
        // Page 4 maps to no story, so neither the chooser nor the share fragment appears, and the
        // drawer row stays off.
        pdf().setCurrentPage(4);
        ShadowLooper.idleMainLooper();
        click(R.id.img_bookmark);
        click(R.id.img_share);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("Hello"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("share"));
        assertFalse(bookmarksRowOn());
    }

    @Test
    public void readModeSwitchOpensTheChosenStoryInTextModeAndGoesBack() throws Exception {
        openPdf();
        pdf().setCurrentPage(2);
        ShadowLooper.idleMainLooper();
        // On a two-story page the mode switch opens the chooser; clicking row 1 opens story 1012
        // in text mode, where getCurrentMode is 0.
        click(R.id.ln_first);
        ListView list = (ListView) dialog().findViewById(R.id.lv_stories);
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        WebView page = page("1012");
        assertEquals(0, reader().getCurrentMode());

        // With the one story of a text page the switch goes straight back to its PDF page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "amreader:clickBody");
        // The long idle lets the delayed work after the body link run before the switch is
        // clicked.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        click(R.id.ln_first);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Mode 1 is PDF again, back on page 2, the page that holds 1012.
        assertEquals(1, reader().getCurrentMode());
        assertEquals(2, pdf().getCurrentPage());
    }

    @Test
    public void tableOfContentsListsStoriesByFolioAndOpensTheTappedOne() throws Exception {
        openText();
        home.onMenuItemSelected("MENU_ITEM_CONTENT");
        ShadowLooper.idleMainLooper();
        // Rows are ordered by folio, LEAD ("1,2") before NOTES ("2,3"); tapping row 1 opens story
        // 1012 and empties the panel container.
        assertEquals(Arrays.asList(LEAD, NOTES), table(1));
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container_panel));
        page("1012");
        // The first entry of getStories is taken as the story now on screen.
        waitFor("story 1012 on screen", 5000, () -> "1012".equals(reader().getStories().get(0).getStoryId()));
        home.onMenuItemSelected("MENU_ITEM_CONTENT");
        ShadowLooper.idleMainLooper();
        // A reopened panel also closes through its close button.
        click(R.id.img_close);
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container_panel));
    }

    @Test
    public void previewStripShowsCoverAndPriceAndOffersBuying() throws Exception {
        // Issue 102 is downloaded and shown with the flag that the issue 101 calls leave false;
        // the strip then shows its price and its cover.
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        download("102", true);
        home.showIssue("102", -1, 1, true, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_toolbar_preview).getVisibility());
        assertEquals("$3.99", ((TextView) home.findViewById(R.id.tv_issue_price)).getText().toString());
        waitFor("the cover", 10000, () -> ((ImageView) home.findViewById(R.id.img_thumb_issue)).getDrawable() != null);
        click(R.id.rl_toolbar_preview);
        // Tapping the strip shows an IssueDialog whose buy button is visible.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof IssueDialog && offer.isShowing());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_buy_issue).getVisibility());
    }

    @Test
    public void tableSortsStoriesByTheirFirstFolio() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The table fragment is added straight into the panel container with no issue open, so
        // showTable gets only the stories built below.
        NavigationTableContentFragment toc = new NavigationTableContentFragment();
        home.getSupportFragmentManager().beginTransaction().add(R.id.container_panel, toc).commit();
        ShadowLooper.idleMainLooper();
        // Gson reads this lenient JSON, with unquoted names and single quotes, filling only title
        // and folio.
        Story[] stories = new Gson().fromJson("[{title:'12',folio:'12'},{title:'OBC',folio:'OBC'},"
                + "{title:'9',folio:'9,10'},{title:'3',folio:'3'}]", Story[].class);
        // Sorting goes by the first number of each folio, so "9,10" falls after 3 and before 12,
        // and the non-numeric OBC goes last.
        toc.showTable(Arrays.asList(stories), story -> { });
        assertEquals(Arrays.asList("3", "9", "12", "OBC"), table(-1));
    }

    @Test
    public void galleryLinkOpensTheStoryImagesWithACounter() throws Exception {
        WebView page = openText();
        // The tapped image comes first in the pager: the counter reads 1 of 2 while the caption
        // names it as the story's second photo, and paging to item 1 shows the other photo.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "amreader:media/gallery:101/1011/photo-b.jpg");
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ViewPager images = (ViewPager) popup.findViewById(R.id.gallery_pager);
        TextView count = (TextView) popup.findViewById(R.id.tv_popup_count), caption = (TextView) popup.findViewById(R.id.tv_popup_caption);
        assertEquals("1 of 2 Photo 2 of story 1011", count.getText() + " " + caption.getText());
        images.setCurrentItem(1);
        assertEquals("2 of 2 Photo 1 of story 1011", count.getText() + " " + caption.getText());
        // The first pager child must get its drawable once the image download completes.
        waitFor("the downloaded image", 10000, () -> images.getChildCount() > 0
                && ((ImageView) images.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void fontSizeAndNightModeFromTheToolbarReachThePage() throws Exception {
        openText();
        // The dialog uses each size as its radio button's id: 14 is checked at first, and checking
        // 22 picks the larger size.
        click(R.id.img_switch_font_size);
        RadioGroup sizes = (RadioGroup) dialog().findViewById(R.id.rg_font_size);
        assertEquals(14, sizes.getCheckedRadioButtonId());
        sizes.check(22);
        ShadowLooper.idleMainLooper();
        // Night mode is then switched on, and the page URL must end with both settings; the
        // condition looks the web view up again on each check.
        click(R.id.img_switch_day_night);
        // the page builds its address in the background
        waitFor("night mode on the page", 10000, () -> shadowOf(page("1011")).getLastLoadedUrl().endsWith("fontSize=22&mode=1"));
    }

    @Test
    public void linksOpenTheWebPageTheStoryOrItsIssueDialog() throws Exception {
        WebView page = openText();
        // A hyperlink URL starts WebViewActivity with the target address in its "url" extra.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "amreader:hyperlink/http://localhost/news.html");
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost/news.html", web.getStringExtra("url"));

        // A story from the open issue replaces the one on screen in the reader.
        reader().openStoryDetail("101", "1012", null);
        ShadowLooper.idleMainLooper();
        page("1012");
        assertEquals("1012", reader().getStories().get(0).getStoryId());

        // A story from issue 102, which this test never downloads, shows that issue's IssueDialog
        // instead.
        reader().openStoryDetail("102", "1021", null);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IssueDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
