/*
 * Hosts the reader for one issue. It reads its launch arguments, builds the reader view, a bottom
 * toolbar and a page-thumbnail gallery, and opens the issue either at a story or at a page.
 * Page-change callbacks from the viewer drive several things: header visibility, the bookmark
 * icon, the toolbar's story-count indicator and the read analytics. For the analytics, the
 * outgoing page is reported with the time since it appeared, and then the incoming page becomes
 * the one being timed. Bookmark, share and text-mode buttons act on the current page's stories,
 * directly for one story or through a selection dialog for several. Lifecycle methods add to the
 * shared reporter's read or preview time and, on destroy, save the reading position through the
 * host activity.
 */
package com.garrotor.amreader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.activity.WebViewActivity;
import com.garrotor.amreader.analytics.AnalyticsCore;
import com.garrotor.amreader.analytics.AnalyticsReporter;
import com.garrotor.amreader.analytics.events.EventType.EventName;
import com.garrotor.amreader.analytics.model.AnalyticsParams;
import com.garrotor.amreader.analytics.model.StoryInfo;
import com.garrotor.amreader.dialogs.StorySelectionDialog;
import com.garrotor.amreader.model.StoryItem;
import com.garrotor.amreader.model.StoryLink;
import com.garrotor.amreader.util.CategoryNames;
import com.garrotor.amreader.util.StoryNavigator;
import com.garrotor.amreader.util.TrackingInfo;
import com.garrotor.amreader.util.ViewAnimator;
import com.garrotor.amreader.view.PopupGallery;
import com.garrotor.amreader.view.ToolbarBottomView;
import com.garrotor.android.core.model.AdItem;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.model.StoryDataDisplay.PageType;
import com.garrotor.android.core.readerView.ReaderView;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.tracking.ContentTracker;
import com.garrotor.android.core.utils.DeviceUtils;
import com.garrotor.android.core.view.AMPDFGallery;
import com.garrotor.android.core.view.AMPDFView;
import com.garrotor.android.core.view.IssueViewer;
import com.garrotor.android.core.view.PdfThumbnailAdapter;
import com.garrotor.app3063.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the toolbar's callback in onCreateView and as the viewer's and gallery's listeners
 * in onViewCreated, so those views call back into it. The attached activity must implement
 * ReaderHost and is also cast to HomeActivity.
 */
public class IssueFragment extends BaseFragment implements
  ToolbarBottomView.ToolbarCallback, ContentTracker.ContentReadListener,
  ReaderView.ReaderViewListener, IssueViewer.IssueViewerListener, IssueViewer.PageChangedListener,
  IssueViewer.StoryReadListener, PdfThumbnailAdapter.OnPdfPageSelectedListener {
  private static final String TAG = IssueFragment.class.getSimpleName();
  /**
   * Defaults to -1 here and to 0 when read from the arguments. Both 0 and -1 make onViewCreated
   * open at the story rather than at a page.
   */
  int position = -1;
  String issueId;
  /**
   * Stays empty unless a story argument is supplied.
   */
  String storyId = "";
  /**
   * Read from the "curMode" argument with a default of 1. onCreate forces it to 0 when the
   * subscription type is 0.
   */
  int readMode;
  boolean isPreview;
  String fromPage;
  ToolbarBottomView bottomToolbar;
  /**
   * Set in onAttach and cleared in onDestroy, which is why the notify helpers check it for null.
   */
  private ReaderHost host;
  ViewGroup bottomContainer;
  /**
   * The attached activity. Several handlers cast it to HomeActivity to bookmark, share or open
   * issues.
   */
  Context context;
  /**
   * The story to open at when position is 0 or -1. It may be null.
   */
  Story story;
  private IssueViewer issueViewer;
  private AMPDFGallery pdfGallery;
  /**
   * Copied from AppConfig in onCreate. It is passed to the viewer and to the toolbar's modes.
   */
  private int subscriptionType;
  /**
   * Combined with landscape orientation in the tap handlers: a tablet held in landscape does not
   * toggle the bottom bar.
   */
  private boolean isTablet;
  private String orientation;
  private TrackingInfo trackingInfo;
  /**
   * Null until the first onPdfPagesChanged call, so that first call has no earlier pages to
   * report.
   */
  private ArrayList<PDFPage> pdfPages = null;
  private ArrayList<Story> stories = null;
  /**
   * When set, the next onPageChanged call is swallowed and the flag is cleared, so it skips
   * exactly one callback.
   */
  private boolean ignorePageChange;

  /**
   * Reports a page read for readPage, with the time since pdfStartTime and the name of the page at
   * pageIndexClicked. That index must be within pdfPages. Example: pdfStartTime 100 and current
   * time 112 send a duration of 12.
   */
  public void trackPdfPageView(ArrayList<PDFPage> pdfPages,
                               List<AdItem> adUnits, int pageIndexClicked) {
    // pdfStartTime was set when these pages came on screen.
    int duration = AnalyticsCore.currentTime() - pdfStartTime;
    Log.d("AMAnalyticsManager", "trackPDF Page: " + duration);

    String deviceInfo = trackingInfo.getDeviceInfo();
    String userInfo = trackingInfo.getUserInfo();

    AnalyticsParams analyticsParams = new AnalyticsParams();

    // Only the first ad's media id is attached, even when the page carries several ads.
    if (adUnits != null && adUnits.size() > 0) {
      AdItem ai = adUnits.get(0);
      analyticsParams.adId = ai.getMedia().getId();
    }
    // A zero or negative elapsed time sends nothing, for example when two reports fall within the
    // same time unit.
    if (duration > 0) {
      Log.d("AMAnalyticsManager", "trackPDF Page");
      AnalyticsReporter.getInstance().trackPageRead("0", issueId, String.valueOf(readPage),
        analyticsParams, pdfPages.get(pageIndexClicked).getPageName(), duration, orientation);
    }
  }

  /**
   * Reports a story read with the time since storyStartTime. Whenever the duration is positive and
   * the id is non-empty, storyIdText must parse as an int, or parseInt throws
   * NumberFormatException. trackAdOrStoryPage swallows that exception in its non-ad branch.
   */
  public void trackStoryView(ArrayList<Story> stories,
                             List<AdItem> adUnits, String storyIdText, String storyTitle) {

    int duration = AnalyticsCore.currentTime() - storyStartTime;
    Log.d("AMAnalyticsManager", "trackStory StoryPage: " + duration);

    String deviceInfo = trackingInfo.getDeviceInfo();
    String userInfo = trackingInfo.getUserInfo();

    AnalyticsParams analyticsParams = new AnalyticsParams();

    if (adUnits != null && adUnits.size() > 0) {
      AdItem ai = adUnits.get(0);
      analyticsParams.adId = ai.getMedia().getId();
      analyticsParams.adInfo = storyIdText + "," + ai.getName() + "," + ai.getClickUrl();
      analyticsParams.source = "cms";
      // The image type is taken from the file name. If a name contains both ".jpg" and ".png",
      // "png" wins because it is checked second. If it contains neither, imageType is left unset.
      boolean isJpg = ai.getMedia().getFileName().contains(".jpg");
      boolean isPng = ai.getMedia().getFileName().contains(".png");

      if (isJpg)
        analyticsParams.imageType = "jpg";
      if (isPng)
        analyticsParams.imageType = "png";
    }

    StoryInfo s = new StoryInfo();
    // An empty story id skips the report entirely, even when time has passed.
    if (duration > 0 && (!storyIdText.isEmpty() || !storyIdText.equals(""))) {
      s.storyId = Integer.parseInt(storyIdText);
      s.storyTitle = storyTitle;
      Log.d("AMAnalyticsManager", "trackStory StoryPage");
      AnalyticsReporter.getInstance().trackStoryRead(
        storyIdText, issueId, String.valueOf(readPage), s, analyticsParams, duration, orientation);
    }
  }

  /**
   * Packs the arguments under the keys that onCreate reads back. The read mode travels as
   * "curMode", and the story goes in as a Parcelable.
   */
  public static IssueFragment newInstance(String issueId, int position,
                                          boolean isPreview, int readMode, Story story, String fromPage) {

    IssueFragment f = new IssueFragment();

    Bundle args = new Bundle();
    args.putString("id", issueId);
    args.putInt("position", position);
    args.putInt("curMode", readMode);
    args.putBoolean("isPreview", isPreview);
    args.putParcelable("story", story);
    args.putString("fromPage", fromPage);
    f.setArguments(args);
    return f;
  }

  /**
   * Both flags are set together in onPageChanged, true when the new page has at least one story.
   */
  private boolean hasStories = false, hasStoryPages = false;

  /**
   * Zero until the first pages or stories arrive. Each is restarted only by its own change
   * callback.
   */
  private int pdfStartTime = 0, storyStartTime = 0;
  /**
   * The text page being read, and the position of the page being read as getCurrentPageIndex
   * gives it; both are reported when the reader turns away from the page.
   */
  private StoryDataDisplay readDisplay;
  private int readPage;

  @Override
  public void onPdfPagesChanged(ArrayList<PDFPage> pdfPages, int currentIndex,
                                List<AdItem> adUnits) {
    // The outgoing pages are reported before the new list is stored and the timer restarted.
    // Reversing the order would report zero or near-zero time.
    if (this.pdfPages != null) trackPdfPageView(this.pdfPages, adUnits, currentIndex);
    this.pdfPages = pdfPages;
    pdfStartTime = AnalyticsCore.currentTime();
  }

  @Override
  public void onStoriesChanged(ArrayList<Story> stories) {
    // With an empty id trackStoryView reports nothing, so in effect this call only restarts the
    // story timer.
    trackStoryView(stories, null, "", "");
    this.stories = stories;
    storyStartTime = AnalyticsCore.currentTime();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the activity does not implement ReaderHost.
    host = ((ReaderHost) activity);
    this.context = activity;
    isTablet = DeviceUtils.isTablet(context);
    // The orientation is sent with every read event; onConfigurationChanged keeps it current.
    orientation = DeviceUtils.isLandscape(context) ? "landscape" : "portrait";
    trackingInfo = new TrackingInfo(getActivity());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // The keys and defaults mirror newInstance. A missing position becomes 0, which opens at the
    // story.
    issueId = args.getString("id");
    position = args.getInt("position", 0);
    readMode = args.getInt("curMode", 1);
    isPreview = args.getBoolean("isPreview", false);
    story = args.getParcelable("story");
    fromPage = args.getString("fromPage");
    if(story != null){
      storyId = story.getStoryId();
    }
    // Clears the shared reporter's accumulated times for this issue. onPause adds to them and
    // onDestroy reports the issue.
    AnalyticsReporter.getInstance().readDuration = 0;
    AnalyticsReporter.getInstance().previewDuration = 0;
    subscriptionType = AppConfig.subscriptionType;
    // A subscription type of 0 overrides any requested read mode with 0.
    if (subscriptionType == 0) {
      readMode = 0;
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_issue_view, container, false);
    issueViewer = (IssueViewer) view.findViewById(R.id.issue_viewer);
    issueViewer.setFragmentManager(getChildFragmentManager());
    // Pads the viewer by the host's header height so that page content starts below the header.
    // This requires the activity to be a HomeActivity.
    issueViewer.setPadding(0, ((HomeActivity)getActivity()).getHeaderHeight(), 0, 0);
    bottomContainer = (ViewGroup) view.findViewById(R.id.view_group_bottom);
    bottomToolbar = (ToolbarBottomView) view.findViewById(R.id.toolbar_bottom);
    bottomToolbar.setCallback(this);
    bottomToolbar.setModes(subscriptionType, readMode);
    // The toolbar starts hidden. Taps and mode switches show it later.
    bottomToolbar.hide();
    pdfGallery = (AMPDFGallery) view.findViewById(R.id.pdf_gallery);
    // Gallery height is a quarter of the screen size's y in landscape and a third in portrait.
    // Example: y = 1920 in portrait gives 640 px, and y = 1080 in landscape gives 270 px.
    double ratio = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? .25 : (double) 1 / 3;
    pdfGallery.setLayoutParams((int) (ratio * DeviceUtils.getScreenSize(getActivity()).y));
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A position of 0 or -1 opens at the story, which may be null. Any other value opens at that
    // page.
    if(position == 0 || position == -1) {
      issueViewer.openAtStory(issueId, subscriptionType, isPreview, story, readMode);
    } else {
      issueViewer.openAtPage(issueId, subscriptionType, isPreview, position, readMode);
    }
    issueViewer.setFragmentManager(getChildFragmentManager());
    issueViewer.setReaderBackgroundColor(Color.BLACK);
    issueViewer.setPageChangeListener(this);
    issueViewer.setReaderViewListener(this);
    issueViewer.setIssueViewerListener(this);
    issueViewer.setOnRecordContentReadAction(this);
    // If PDF setup fails, the error is logged and the tap and gallery wiring is skipped. The rest
    // of the reader still opens.
    try {
      issueViewer.setupPdfView(0, 0, 0);
      issueViewer.getPdfView().setOnSingleTapConfirmed(this);
      issueViewer.attachGallery(pdfGallery, this);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (issueViewer != null) {
      issueViewer.resume();
    }
    // Both timers restart on every resume, so onPause adds only the time the fragment was in the
    // foreground.
    AnalyticsReporter.getInstance().readStartTime = AnalyticsCore.currentTime();
    AnalyticsReporter.getInstance().previewStartTime = AnalyticsCore.currentTime();

  }

  @Override
  public void onPause() {
    super.onPause();
    if (issueViewer != null) {
      int mode = issueViewer.getCurrentMode();
      if (mode == 1) {
      }
      issueViewer.pause();
    }

    // track read duration
    if (isPreview) {
      // Adds the time since the last resume to either the preview or the read total, then restarts
      // the timer. Example: resumed at 100 and paused at 130 adds 30.
      AnalyticsReporter.getInstance().previewDuration += AnalyticsCore
        .currentTime() - AnalyticsReporter.getInstance().previewStartTime;
      AnalyticsReporter.getInstance().previewStartTime = AnalyticsCore.currentTime();
    } else {
      AnalyticsReporter.getInstance().readDuration += AnalyticsCore
        .currentTime() - AnalyticsReporter.getInstance().readStartTime;
      AnalyticsReporter.getInstance().readStartTime = AnalyticsCore.currentTime();
    }
  }

  @Override
  public void onDestroy() {
    // Must run first: it reads the mode and page from the viewer and calls the host, and both are
    // released or cleared just below.
    saveProgress();
    if (issueViewer != null)
      issueViewer.release();

    if (host != null) {
      host = null;
    }
    if (issueViewer != null)
      issueViewer.destroy();
    super.onDestroy();

    // track read issue
    String userInfo = trackingInfo.getUserInfo();
    String deviceInfo = trackingInfo.getDeviceInfo();
    if (isPreview) {
      AnalyticsReporter.getInstance().trackPreviewIssue("0",
        issueId, String.valueOf(readMode));
    } else {
      AnalyticsReporter.getInstance().trackReadIssue("0", issueId,
        String.valueOf(readMode));
    }
  }


  /**
   * Saves the current mode and page index through the host. It assumes both issueViewer and host
   * are still set, as they are when onDestroy calls it.
   */
  private void saveProgress() {
    int curMode = issueViewer.getCurrentMode();
    int curPage = issueViewer.getCurrentPageIndex();
    host.saveReadingState(issueId, curMode, curPage, isPreview);
  }

  public void showStory(Story story) {
    issueViewer.showStory(story);
  }

  public ArrayList<Story> getStories() {
    // The stories on the currently shown page, as the viewer reports them. Callers check for null
    // or empty.
    return issueViewer.getCurrentStories();
  }

  /**
   * Reports the first story's bookmark event before any choice is made; a page without stories
   * has nothing to bookmark. The first story's numeric id must parse as an int.
   */
  @Override
  public void onBookmarkClicked() {
    Log.e(TAG, "Click Bookmark story size: " + (getStories() != null ? getStories().size() : 0));
    Log.e(TAG, "MODE_TEXTMODE switch execute");
    String userInfo = trackingInfo.getUserInfo();
    String deviceInfo = trackingInfo.getDeviceInfo();

    ArrayList<Story> stories = getStories();
    if (stories == null || stories.isEmpty()) {
      return;
    }
    // This local issue id, taken from the first story, shadows the field for the rest of the
    // method.
    String issueId = stories.get(0).getIssueId();

    StoryInfo s = new StoryInfo();
    s.storyId = Integer.parseInt(stories.get(0).getNumericId());
    s.storyTitle = stories.get(0).getTitle();
    AnalyticsReporter.getInstance().trackStoryBookmark(
      s.storyId + "", issueId, String.valueOf(issueViewer.getCurrentPageIndex()), s);

    // With exactly one story, bookmarkStory is called directly. Its callback sets the icon to
    // state 1 when bookmarked and 2 when not.
    if (getStories() != null && getStories().size() == 1) {
      Log.e(TAG, "onBookmark story one only");
      ((HomeActivity) context).bookmarkStory(
        getStories().get(0),
        new BookmarkCallback() {
          public void onBookmarkResult(boolean isBookmarked) {
            Log.e(TAG, "Bookmark done, callback now bottom bar: "
              + isBookmarked);
            if (isBookmarked)
              bottomToolbar
                .updateIconState(1);
            else
              bottomToolbar
                .updateIconState(2);


            AnalyticsReporter.getInstance().trackPageView(EventName.StoryBookmark.toString());
          }
        });

    } else {

      // With several stories, a selection dialog in mode 0 lists the items. Only this bookmark
      // path passes context to buildItems; the share and text paths pass null.
      final ArrayList<StoryItem> bookItems = CategoryNames.buildItems(getStories(), context);
      for (int i = 0; i < bookItems.size(); i++) {
        Log.e(TAG, "story ID|book?: " + bookItems.get(i).getStoryId() + "|" + bookItems.get(i).isBookmarked());
      }
      StorySelectionDialog storySelectionDialog = new StorySelectionDialog();
      storySelectionDialog.setup(context, bookItems,
        (byte) 0);
      storySelectionDialog.setListener(new StorySelectionListener() {
        @Override
        public void onStoryHighlighted(StoryItem story) {
        }

        @Override
        public void onStoriesChosen(List<Integer> chosen) {
          // A null choice means the dialog was cancelled, so no bookmark changes.
          if (chosen == null) {
            Log.e(TAG, "uncheked all but cancel");
          } else if (chosen.size() == 0) {
            Log.e(TAG, "uncheked all");
            ArrayList<StoryItem> unbook = CategoryNames.collectUnchecked(bookItems, new ArrayList<StoryItem>());
            if (unbook != null && unbook.size() > 0) {
              for (StoryItem st : unbook) {
                Log.e(TAG, "unbookmark OLD st.getStoryId section name: " + st.getStoryId() + "|" + st.getSectionName());
                ((HomeActivity) context).bookmarkStory(st.getStory(), marked -> { });
              }
            }
            bottomToolbar.updateIconState(2);
          } else if (chosen.size() > 0) {
            Log.e(TAG, "has cheked >=1");

            List<StoryItem> checkedItems = new ArrayList<StoryItem>();

            // The chosen values are indexes into bookItems, so they must be within that list.
            for (Integer position : chosen) {
              checkedItems.add(bookItems.get(position));
            }
            // The items are split into unchecked and checked relative to the chosen ones. Each one
            // is passed to bookmarkStory with a callback that does nothing.
            List<StoryItem> unbook = CategoryNames.collectUnchecked(bookItems, checkedItems);
            List<StoryItem> book = CategoryNames.collectChecked(bookItems, checkedItems);

            if (unbook != null && unbook.size() > 0) {
              for (StoryItem st : unbook) {
                Log.e(TAG, "unbookmark OLD st.getStoryId section name: " + st.getStoryId() + "|" + st.getSectionName());
                ((HomeActivity) context).bookmarkStory(st.getStory(), marked -> { });
              }
            }
            if (book != null && book.size() > 0) {
              for (StoryItem st : book) {
                Log.e(TAG, "bookmark NEW getStoryId section name: " + st.getStoryId() + "|" + st.getSectionName());
                ((HomeActivity) context).bookmarkStory(st.getStory(), marked -> { });
              }
            }
            // At least one story was chosen, so the icon shows state 1.
            bottomToolbar.updateIconState(1);
          }
        }
      });
      storySelectionDialog.show(
        ((HomeActivity) context).getSupportFragmentManager(),
        "Hello");

    }
  }

  public Issue getIssue() {
    return issueViewer.getIssueDetail();
  }

  public String getIssueTitle() {
    // The title shown is the issue's identifier, read from the viewer's current issue detail.
    return getIssue().getIdentifier();
  }

  public void hideBars() {
    hideBottomBarAnimated();
  }

  public void toggleBars() {
    // The bottom bar toggles only when the page has stories. The host is told to toggle its
    // controls either way.
    if (issueViewer.getCurrentStories() != null && !(issueViewer.getCurrentStories() != null && issueViewer.getCurrentStories().isEmpty())) {
      toggleBottomView(bottomContainer);
    }
    notifyHostToggle();
  }

  @Override
  public void onShareClicked() {
    Log.e(TAG, "Click onShare story size: " + (getStories() != null ? getStories().size() : 0));
    String userInfo = trackingInfo.getUserInfo();
    String deviceInfo = trackingInfo.getDeviceInfo();

    ArrayList<Story> stories = getStories();
    if (stories == null || stories.isEmpty()) {
      return;
    }
    String issueId = stories.get(0).getIssueId();

    StoryInfo s = new StoryInfo();
    // As with bookmarking, the first story's numeric id must parse as an int, or the share event
    // throws before anything is shared.
    s.storyId = Integer.parseInt(stories.get(0).getNumericId());
    s.storyTitle = stories.get(0).getTitle();
    AnalyticsReporter.getInstance().trackStoryShare(
      s.storyId + "", issueId, String.valueOf(issueViewer.getCurrentPageIndex()), s);

    // One story is shared at once. With several, the mode-1 dialog shares whichever story is
    // highlighted, and its onStoriesChosen does nothing.
    if (getStories() != null && getStories().size() == 1) {
      Log.e(TAG, "share story one only");
      (((HomeActivity) context)).shareStory(getStories().get(0));

    } else {
      final ArrayList<StoryItem> bookItems = CategoryNames.buildItems(getStories(), null);

      StorySelectionDialog storySelectionDialog = new StorySelectionDialog();
      storySelectionDialog.setup(context, bookItems,
        (byte) 1);
      storySelectionDialog.setListener(new StorySelectionListener() {
        @Override
        public void onStoriesChosen(List<Integer> chosen) {
        }

        @Override
        public void onStoryHighlighted(StoryItem st) {
          Log.e(TAG, "share story # null?: " + (st != null));
          if (st != null) {
            Log.e(TAG, "share story ID: " + st.getStoryId() + "|" + st.getSectionName());
            ((HomeActivity) context).shareStory(st.getStory());
            // The page-view event is sent only when a non-null story is highlighted and shared.
            AnalyticsReporter.getInstance().trackPageView(
              EventName.StoryShare.toString());
          }
        }
      });
      storySelectionDialog.show(
        ((HomeActivity) context).getSupportFragmentManager(),
        "Hello");

    }
  }

  @Override
  public void onReadModeToggled() {
    ArrayList<Story> stories = issueViewer
      .getCurrentStories();
    Log.e(TAG, "onSwitchReadMode: " + stories);
    // A page with no stories has nothing to show in text mode, so the toggle is ignored.
    if (stories == null || (stories != null && stories.size() <= 0)) {
      return;
    } else {
      if (stories.size() == 1) {

        showHeader();

        if (isPdfMode()) {
          Log.e(TAG, "view_story_count_bottom_pdf.hideView");
        } else {
          Log.e(TAG, "view_story_count_bottom_pdf.showView");
          // In text mode the indicator ends at 0, because the second call overwrites the count.
          bottomToolbar.setIndicator(stories.size());
          bottomToolbar.setIndicator(0);
        }

        Log.e(TAG, "onSwitchReadMode: set indicator size: " + stories.size());

        ((HomeActivity) getActivity()).checkBookmarks(stories,
          new BookmarkCallback() {
            public void onBookmarkResult(boolean isBookMarked) {
              Log.e(TAG, "onSwitchReadMode Bookmark done, callback now bottom bar: "
                + isBookMarked);
              if (isBookMarked)
                bottomToolbar
                  .updateIconState(1);
              else
                bottomToolbar.updateIconState(2);
            }
          });

        // The switch to the text story waits for the bottom bar's out-animation to end. The bars
        // are hidden and the toolbar's mode views updated before the story is shown.
        animateBottomView(bottomContainer, new AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            Log.e(TAG,
              "onSwitchReadMode animation start"
            );
            hideAllBars();
            bottomToolbar.updateModeViews();
            issueViewer.showTextStory(stories.get(0));
          }
        });

      } else {
        // Several stories open the mode-2 dialog. The choice is handled by showTextModeStory.
        final ArrayList<StoryItem> bookItems = CategoryNames.buildItems(getStories(), null);

        StorySelectionDialog storySelectionDialog = new StorySelectionDialog();
        storySelectionDialog.setup(context, bookItems,
          (byte) 2);
        storySelectionDialog.setListener(new StorySelectionListener() {
          public void onStoriesChosen(List<Integer> chosen) {
            showTextModeStory(chosen);
          }

          @Override
          public void onStoryHighlighted(StoryItem story) {
            Log.e(TAG,
              "MODE_TEXTMODE story # null?: "
                + (story != null));

          }
        });
        storySelectionDialog.show(
          ((HomeActivity) context)
            .getSupportFragmentManager(), "Hello");
      }
    }
  }

  private void animateBottomView(ViewGroup view,
                                 AnimationListener animationListener
  ) {
    ViewAnimator.animateOut(context, view, animationListener);
  }

  /**
   * Acts only when exactly one story index is chosen; null or several indexes do nothing. The
   * index is applied to getStories(), so the page's stories must not have changed since the dialog
   * was built.
   */
  private void showTextModeStory(List<Integer> chosen) {

    if (chosen != null && chosen.size() == 1) {

      showHeader();
      toggleBottomView(bottomContainer);
      //get dialog chosen story when Text Mode is selected
      Story story = getStories().get(
        chosen.get(0));

      int count = getStories().size();
      bottomToolbar.updateModeViews();
      // In PDF mode the indicator shows the page's story count. Otherwise it is 0, and it is set
      // to 0 again after the story is shown.
      if (isPdfMode()) {
        bottomToolbar.setIndicator(count);
      } else {
        bottomToolbar.setIndicator(0);
      }

      ((HomeActivity) getActivity()).checkBookmarks(getStories(),
        new BookmarkCallback() {
          public void onBookmarkResult(boolean isBookMarked) {
            Log.e(TAG,
              "switchTextModeStory Bookmark done, callback now bottom barbar: "
                + isBookMarked);
            if (isBookMarked)
              bottomToolbar
                .updateIconState(1);
            else
              bottomToolbar
                .updateIconState(2);
          }
        });

      issueViewer.showTextStory(story);

      Log.e(TAG,
        "MODE_TEXTMODE switch exceute switchTextModeStory"
      );

      if (isPdfMode()) {

      } else {
        bottomToolbar.setIndicator(0);
      }
    }
  }

  @Override
  public void onDayNightToggled() {
    issueViewer.onDayNightChange();
  }

  @Override
  public void onFontSizeChanged(int fontSize) {
    issueViewer.setFontSize(fontSize);
  }

  @Override
  public void onReaderReady() {

  }

  @Override
  public void onPreviewSelected(Issue issue) {
    Story st = new Story();
    st.setIssueId(issue.getIdentifier());

    String userInfo = trackingInfo.getUserInfo();
    String deviceInfo = trackingInfo.getDeviceInfo();
    AnalyticsReporter.getInstance().trackBuyIssue(String.valueOf(AnalyticsCore.currentTime() - AnalyticsReporter.getInstance().previewStartTime), String.valueOf(issueViewer.getCurrentPageIndex()), "0", null);

    ((HomeActivity) context).openIssue(st, true);
  }

  @Override
  public void openWebPage(String link) {
    // The link is passed to WebViewActivity under the "url" extra.
    Intent i = new Intent(context, WebViewActivity.class);
    i.putExtra("url", link);
    context.startActivity(i);
  }

  @Override
  public void onPdfPageSelected(AMPDFView ampdfView, AMPDFGallery gallery, int i) {
    Log.e("IssueView", "onPageSelected, i=" + i);
    ampdfView.setCurrentPage(i);
    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);

    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
    fadeIn.setDuration(250);

    TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

    AnimationSet set = new AnimationSet(true);
    set.setAnimationListener(new AnimationListener() {
      public void onAnimationStart(Animation animation) {
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationEnd(Animation animation) {
        pdfGallery.setVisibility(View.INVISIBLE);
      }
    });
    set.setDuration(200);
    set.addAnimation(fadeOutAnimation);
    set.addAnimation(transAnim);

    // The viewer is made visible before its PDF view fades in.
    issueViewer.setVisibility(View.VISIBLE);


    issueViewer.getPdfView().startAnimation(fadeIn);

    pdfGallery.startAnimation(set);
  }

  @Override
  public void onPageChanged(int pageIndex, ArrayList<Story> stories, Issue issue, int activePageIndex, PageType type, StoryDataDisplay storyDataDisplay) {
    if (ignorePageChange) {
      ignorePageChange = false;
      return;
    } else {
      Log.e("IssueView", "onIssueViewerPageChanged i=" + pageIndex + ", stories" + stories);
    }

    // The first page after opening has no earlier display, so nothing is reported. The report uses
    // the outgoing page's type together with the incoming page index.
    if (readDisplay != null) trackAdOrStoryPage(pageIndex, readDisplay.getPageType(), readDisplay, stories);
    readDisplay = storyDataDisplay;
    // Stored after the report so the report still carries the outgoing page's readPage.
    readPage = issueViewer.getCurrentPageIndex();

    updateHeader(pageIndex, stories, type);

    int storyCount = stories == null ? 0 : stories.size();

    if (storyCount > 0) {
      hasStories = true;
      hasStoryPages = true;
      // Runs in addition to the bookmark check inside updateHeader, so a page with stories checks
      // its bookmarks twice.
      syncBookmarks(stories);
    } else {
      hasStories = false;
      hasStoryPages = false;
    }

    if (isPdfMode()) {

      if (storyCount > 0) {

        if (issue != null) {
          // The printed page number is the first entry of getPageNumbers() for the active PDF
          // page. Example: {4, 5} keeps only ads whose page number is 4.
          int realPageNumber = issue.getPdfPages().get(activePageIndex).getPageNumbers()[0];
          List<AdItem> allAdItems = issue.getAdItems();
          ArrayList<AdItem> filteredAds = new ArrayList<AdItem>();
          // Only the ads of this page are tracked with it.
          for (AdItem ai : allAdItems) {
            if (Integer.valueOf(ai.getPageNumber()).intValue() == realPageNumber) {
              filteredAds.add(ai);
            }
          }
          // Reported against pdfStartTime, which only onPdfPagesChanged restarts.
          trackPdfPageView(issue.getPdfPages(), filteredAds,
            activePageIndex);
        }

        // show only if there are stories
        bottomToolbar.setIndicator(storyCount);

        Log.e(TAG, "onIssueViewerPageChanged: set indicator size: "
          + storyCount);
      } else {
        bottomToolbar.setIndicator(0);
      }
    } else {
      bottomToolbar.setIndicator(0);
    }

    // Every page change closes the bottom bar, whatever mode is active.
    hideBottomView(bottomContainer);

    Log.e(TAG, "onIssueViewerPageChanged pdf mode: " + isPdfMode() + "|"
      + activePageIndex);

  }

  private void trackAdOrStoryPage(int pageIndex, PageType type, StoryDataDisplay storyDataDisplay, ArrayList<Story> stories) {
    // The ad branch is taken when the incoming page index is 0 and the given type is ADS. That
    // page's single ad is sent with the story report.
    List<AdItem> aiList = null;
    if (pageIndex == 0 && type == PageType.ADS) {
      if (storyDataDisplay != null) {
        // the front page ad comes from the page's display data
        AdItem ai = storyDataDisplay.getAdItem();
        aiList = new ArrayList<AdItem>();
        aiList.add(ai);
        trackStoryView(stories, aiList, storyDataDisplay.getStoryId(), storyDataDisplay.getTitle());
      }
    } else {
      // A page with no story id, or one that will not parse, is ignored, so the read is dropped
      // silently.
      try {
        trackStoryView(stories, null, storyDataDisplay.getStoryId(), storyDataDisplay.getTitle());
      } catch (Exception e) {
      }
    }
  }

  private void syncBookmarks(ArrayList<Story> stories) {
    ((HomeActivity) getActivity()).checkBookmarks(stories,
      new BookmarkCallback() {
        public void onBookmarkResult(boolean isBookMarked) {
          Log.e(TAG,
            "onSwitchReadMode Bookmark done, callback now bottom bar: "
              + isBookMarked);
          if (isBookMarked)
            bottomToolbar
              .updateIconState(1);
          else
            bottomToolbar
              .updateIconState(2);
        }
      });
  }

  private void updateHeader(int pageIndex, ArrayList<Story> stories, PageType type) {
    Log.e("IssueView", "showHeaderIfAdsPage i=" + pageIndex + ", stories" + stories);
    // The front ad page hides the header. Every other page shows it and refreshes the bookmark
    // icon.
    if (pageIndex == 0 && type == PageType.ADS) {
      hideHeader();
    } else {
      //update header here
      showHeader();

      ((HomeActivity) getActivity()).checkBookmarks(stories,
        new BookmarkCallback() {
          public void onBookmarkResult(boolean isBookMarked) {
            Log.e(TAG,
              "onSwitchReadMode Bookmark done, callback now bottom bar: "
                + isBookMarked);
            if (isBookMarked)
              bottomToolbar
                .updateIconState(1);
            else
              bottomToolbar
                .updateIconState(2);
          }
        });
    }
  }

  public void showHeader() {
    // The header helpers are null-guarded because onDestroy clears host.
    if (host != null) {
      host.onShowHeader();
    }
  }

  public void hideHeader() {
    if (host != null) {
      host.onHideHeader();
    }
  }

  private void notifyHostToggle() {
    if (host != null) {
      host.onToggleControls();
    }
  }

  public void notifyHostPageSwitch() {
    if (host != null) {
      host.onPageSwitch();
    }
  }

  /**
   * Hides the bottom bar, gallery and toolbar immediately without animation, and only when the
   * container is visible.
   */
  public void hideControls() {
    if (bottomContainer.getVisibility() == View.VISIBLE) {
      bottomContainer.setVisibility(View.GONE);
      pdfGallery.setVisibility(View.GONE);
      bottomToolbar.setVisibility(View.GONE);
    }
  }

  public void hideBottomBarAnimated() {
    // isShown is false when any ancestor is hidden. The hide animation starts, but the views are
    // set to GONE at once, not when it ends.
    if (bottomContainer.isShown()) {
      ViewAnimator.hide(context, bottomContainer);
      bottomContainer.setVisibility(View.GONE);
      pdfGallery.setVisibility(View.GONE);
      bottomToolbar.setVisibility(View.GONE);
    }
  }

  public void toggleBottomView(ViewGroup view) {
    // Uses isShown, so a container whose parent is hidden is treated as closed and gets shown.
    if (view.isShown()) {
      hideBottomView(view);
    } else {
      showBottomView(view);
    }
  }

  public void hideBottomView(final ViewGroup view) {
    Log.d(TAG, " hide bottom anim botoom visible = "
      + bottomContainer.getVisibility());
    if (view.getVisibility() == View.VISIBLE) {
      Log.d(TAG, " anim close");
      // The views become GONE only when the collapse animation ends.
      ViewAnimator.collapse(context, view, new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          hideAllBars();
        }
      });
    }
  }

  private void hideAllBars() {
    bottomContainer.setVisibility(View.GONE);
    pdfGallery.setVisibility(View.GONE);
    bottomToolbar.setVisibility(View.GONE);
  }

  /**
   * Mode 1 is treated as PDF mode throughout this fragment.
   */
  private boolean isPdfMode() {
    boolean isPdf = issueViewer.getCurrentMode() == 1;
    Log.d(TAG, " isPdfMode : " + isPdf);
    return isPdf;
  }

  public void showBottomView(ViewGroup view) {
    // The expand animation runs only when the container is not already shown. The gallery is
    // visible only in PDF mode.
    if (!view.isShown())
      ViewAnimator.expand(context, view);
    if (isPdfMode()) {
      bottomContainer.setVisibility(View.VISIBLE);
      pdfGallery.setVisibility(View.VISIBLE);
      bottomToolbar.setVisibility(View.VISIBLE);
    } else {
      bottomContainer.setVisibility(View.VISIBLE);
      pdfGallery.setVisibility(View.GONE);
      bottomToolbar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void bindIssue(Issue issue) {
    bottomToolbar.setSelectedIssue(isPreview, issue);
  }

  @Override
  public void onSinglePageTap() {
    // Tapping a page toggles the bar and the host's controls unless the device is a tablet held in
    // landscape.
    if (!DeviceUtils.isLandscape(context) || !isTablet) {
      toggleBottomView(bottomContainer);
      notifyHostToggle();
    }
  }

  @Override
  public void onPostSingleTap() {
    // A tablet held in landscape ignores the tap. In PDF mode a page without stories toggles only
    // the host's controls. In text mode the bottom bar is closed.
    if (DeviceUtils.isLandscape(context) && isTablet) {
      Log.d(TAG, " onPostSingleTapConfirmed Landscape mobile, do nothing");
      return;
    } else if (isPdfMode()) {
      Log.d(TAG, " onPostSingleTapConfirmed Pdf, show hide: " +
        (issueViewer.getCurrentStories() == null) + "|" + issueViewer.getCurrentStories());
      if (issueViewer.getCurrentStories() == null || (issueViewer.getCurrentStories() != null && issueViewer.getCurrentStories().isEmpty())) {
        notifyHostToggle();
      } else {
        toggleBottomView(bottomContainer);
        notifyHostToggle();
      }
    } else {
      Log.d(TAG, " onPostSingleTapConfirmed not isPdf, hide");
      hideBottomView(bottomContainer);
    }
  }

  @Override
  public void openExternalUrl(String url) {
    Intent i = new Intent(context, WebViewActivity.class);
    i.putExtra("url", url);
    context.startActivity(i);
  }

  @Override
  public void openStoryDetail(String folder, String storyId, String sectionName) {
    // Opens the story by folder and id using the story source from AppConfig. The section name is
    // not used.
    StoryNavigator.open(context, new StoryLink(folder, storyId, AppConfig.storySource));
  }

  @Override
  public void showStoryDialog(Story story, String storyIdText, String storyTitle) {
    PopupGallery dialog = new PopupGallery(context, story, storyIdText, storyTitle);
    // The popup is shown only when its story has images.
    if (dialog.hasImages) dialog.show();
  }

  public int getCurrentMode() {
    return issueViewer.getCurrentMode();
  }

  /**
   * Callbacks the host activity provides: header and control visibility, page switches and saving
   * the reading position on destroy.
   */
  public interface ReaderHost {
    public void onToggleControls();

    public void onShowHeader();

    public void onHideHeader();

    public void saveReadingState(String issueId, int curMode, int curPage, boolean isPreview);

    void onPageSwitch();
  }

  /**
   * onStoriesChosen receives indexes into the dialog's item list, where null means cancelled. This
   * fragment opens the dialog in mode 0 for bookmarks, 1 for sharing and 2 for text mode.
   */
  public interface StorySelectionListener {
    public void onStoriesChosen(List<Integer> chosen);

    public void onStoryHighlighted(StoryItem story);
  }

  /**
   * Receives whether the checked stories are bookmarked, and sets the toolbar icon to state 1 or 2
   * accordingly.
   */
  public interface BookmarkCallback {
    public void onBookmarkResult(boolean isBookMarked);
  }

  /**
   * Keeps the orientation for the read events, re-applies the gallery height for the new
   * orientation, using the same ratios as onCreateView, and closes the bottom bar.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    showHeader();
    hideBottomView(bottomContainer);
    double ratio = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? .25 : (double) 1 / 3;
    pdfGallery.setLayoutParams((int) (ratio * DeviceUtils.getScreenSize(getActivity()).y));
    // Redraws the gallery at its new height.
    pdfGallery.refresh();
  }
}
