/*
 * Shows an issue's pages in a swipeable pager and keeps the reader's state in step with it: the
 * current page and display, the font size and the light/dark mode. setup installs the page
 * listener, the fragment manager and the listeners, then loadIssue starts LoadIssueTask, which
 * builds the display list on a worker thread and then, on the UI thread, applies saved settings,
 * creates a ReaderPagerAdapter and jumps to the requested page. Each page selection runs
 * PageSelectTask, which records the page, starts a story download for story pages and reports the
 * page to the page-changed and story-read listeners. Font and mode changes are written to every
 * display, saved through ReaderSettings and pushed to live fragments by refreshPages.
 */
package com.garrotor.android.core.readerView;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.settings.ReaderSettings;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.IssueLoadRequest;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.readerView.listeners.ReaderStateListener;
import com.garrotor.android.core.readerView.listeners.ReaderViewListener;
import com.garrotor.android.core.view.IssueViewer;

import java.util.ArrayList;

public class AMReaderView extends BaseReaderPager {
	private String tag = getClass().getSimpleName();
	private FragmentManager fragmentManager;
	private ReaderPagerAdapter readerViewAdapter;
	private IssueController storyStore;
	private ArrayList<StoryDataDisplay> storyDisplays;
	private ReaderViewListener readerViewListener;
	private Issue currentIssue;

	private Context context;

	private int currentPosition;
	/**
	 * fontSize and lightDarkMode hold the last values applied to the displays and are passed to
	 * buildDisplays, so a newly loaded issue starts with them; both are 0 until a setting is
	 * applied.
	 */
	private int fontSize = 0;
	private int spareCounter = 0;
	private int lightDarkMode = 0;
	private ReaderSettings settings;
	/**
	 * Each constructor overwrites this, so getInstance returns the most recently constructed view,
	 * or null if none has been built.
	 */
	private static AMReaderView instance;
	private StoryDataDisplay currentStoryDisplay;

	private StoryDisplayBuilder displayBuilder;
	private ReaderStateListener readerStateListener;
	private IssueViewer.PageChangedListener pageChangedListener;
	private IssueViewer.StoryReadListener storyReadListener;

	public AMReaderView(Context context) {
		super(context);
		init(context);
		instance = this;
	}

	public AMReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		instance = this;
	}

	public static AMReaderView getInstance() {
		return instance;
	}

	private void init(Context context) {
		this.context = context;
		this.displayBuilder = new StoryDisplayBuilder();
		this.settings = new ReaderSettings(context);

		this.storyStore = IssueController.getInstance(context);
	}

	private void saveLightDarkSetting(int lightDarkMode) {
		settings.setLightDarkMode(lightDarkMode);
	}

	private int getLightDarkSetting() {
		return settings.getLightDarkMode();
	}

	private void saveFontSizeSetting(int fontSize) {
		settings.setFontSize(fontSize);
	}

	private int getFontSizeSetting() {
		return settings.getFontSize();
	}

	/**
	 * The order matters: the page listener and the view listener are in place before loadIssue,
	 * because createAdapter reads the view listener when the load finishes.
	 */
	public void setup(FragmentManager fm, ReaderViewListener readerViewListener,
			ReaderStateListener readerStateListener, IssueLoadRequest loadRequest) {
		initPager();
		setFragmentManager(fm);
		setReaderStateListener(readerStateListener);
		setReaderViewListener(readerViewListener);
		loadIssue(loadRequest);

	}

	public void loadIssue(IssueLoadRequest loadRequest) {
		Log.i(tag, "readerViewAdapter :" + readerViewAdapter);
		// A null adapter means no issue has loaded yet, so the load always runs; otherwise it runs
		// only when the identifier differs, and a request for the same issue does nothing.
		if (readerViewAdapter != null) {
			Issue newIssue = loadRequest.getIssue();
			String newIssueId = newIssue.getIdentifier();
			String currentIssueId = getCurrentIssue().getIdentifier();
			Log.i(tag, "currentIssueId :" + currentIssueId + "newIssueID"
					+ newIssueId);
			if (newIssueId.equals(currentIssueId) == false) {
				Log.i(tag, "load new Issue");
				// The current issue is replaced before the task starts, and handleLoaded sets it
				// again from the request once the displays are built.
				setCurrentIssue(newIssue);
				new LoadIssueTask().execute(loadRequest);
			}
		} else {
			new LoadIssueTask().execute(loadRequest);
		}

	}

	public void initPager() {
		// Keeps three pages on each side of the current one alive, so these neighbours stay
		// registered in the adapter and are reloaded by refreshPages.
		setOffscreenPageLimit(3);
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each selection hands its position to a new PageSelectTask, whose result is
				// handled back on the UI thread.
				new PageSelectTask().execute(position);
			}
		};
		setOnPageChangeListener(pageChangeListener);

	}

	private void createAdapter(Issue issue, ArrayList<StoryDataDisplay> displays) {
		ReaderViewListener listener = getReaderViewListener();
		FragmentManager fm = getFragmentManager();
		readerViewAdapter = new ReaderPagerAdapter(fm, listener, context,
				displays, issue);

	}

	/**
	 * An unknown story id resolves to index 0, so the pager falls back to the first page, which is
	 * the cover.
	 */
	public void setCurrentItem(String storyId) {
		int position = indexOfStory(storyId);
		setCurrentItem(position);
	}

	public String getCurrentStoryId() {
		StoryDataDisplay storyDisplay = getCurrentStoryDisplay();
		// Before the first page change the pager shows its current item.
		if (storyDisplay == null) {
			storyDisplay = getStoryDisplay(getCurrentItem());
		}
		return storyDisplay.getStoryId();
	}

	/**
	 * Linear scan that stops at the first match. For example, an id held by the display at
	 * position 4 returns 4, while an id that is absent returns 0. storyId must be non-null because
	 * equals is called on it.
	 */
	private int indexOfStory(String storyId) {
		ArrayList<StoryDataDisplay> storyDisplays = getCurrListStoryDisplay();
		int index = 0;
		boolean found = false;

		for (int i = 0; i < storyDisplays.size() && !found; i++) {
			StoryDataDisplay display = storyDisplays.get(i);
			if (storyId.equals(display.getStoryId())) {
				found = true;
				index = i;
			}
		}
		return index;
	}

	public ArrayList<StoryDataDisplay> getCurrListStoryDisplay() {
		return storyDisplays;
	}

	public void setCurrListStoryDisplay(
			ArrayList<StoryDataDisplay> storiesDisplay) {
		this.storyDisplays = storiesDisplay;
	}

	public void setOnIssueViewerPageChangedListener(
			IssueViewer.PageChangedListener pageChangeListener) {
		this.pageChangedListener = pageChangeListener;
	}

	public void setOnRecordStoryReadAction(
			IssueViewer.StoryReadListener storyReadListener) {
		this.storyReadListener = storyReadListener;
	}

	/**
	 * Reads the persisted values and writes both to every display, also updating the cached
	 * fields. handleLoaded runs this before it creates the adapter, so the first fragments already
	 * see the saved values.
	 */
	private void applySavedSettings() {
		int fontSizeSetting = getFontSizeSetting();
		int lightDarkSetting = getLightDarkSetting();
		Log.d(tag, "fontSize|darkLight: " + fontSizeSetting + "|"
				+ lightDarkSetting);
		applyToStories(lightDarkSetting, fontSizeSetting);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * The upper bound comes from the adapter count: with 10 pages, position 9 stays put. This
	 * reads the tracked currentPosition, while previousPage reads the pager's own current item.
	 */
	public void nextPage() {
		int currentPage = getCurrentPosition();
		int maxPage = readerViewAdapter.getCount() - 1;
		if (currentPage < maxPage) {
			currentPage++;
			setCurrentItem(currentPage, true);
		}
	}

	public void previousPage() {
		int currentPage = getCurrentItem();
		if (currentPage > 0) {
			currentPage--;
			setCurrentItem(currentPage, true);
		}
	}

	/**
	 * Passing -1 as the font size leaves the font alone. The displays are updated before
	 * refreshPages so that reloaded fragments read the new mode.
	 */
	public void setLightDarkMode(int lightDarkInt) {
		applyToStories(lightDarkInt, -1);
		saveLightDarkSetting(lightDarkInt);
		refreshPages();
	}

	public void setFontSize(int fontSize) {
		applyToStories(-1, fontSize);
		saveFontSizeSetting(fontSize);
		refreshPages();
	}

	public void refreshPages() {
		readerViewAdapter.refreshPage(currentPosition);
	}

	// -1 leaves the corresponding setting unchanged
	private void applyToStories(int lightDarkInt, int fontSize) {
		ArrayList<StoryDataDisplay> cpgs = getCurrListStoryDisplay();

		if (lightDarkInt != -1) {
			lightDarkMode = lightDarkInt;
			for (int i = 0; i < cpgs.size(); i++) {
				StoryDataDisplay cpg = cpgs.get(i);
				cpg.setLightDarkMode(lightDarkInt);
			}
		}

		if (fontSize != -1) {
			this.fontSize = fontSize;
			for (int i = 0; i < cpgs.size(); i++) {
				StoryDataDisplay cpg = cpgs.get(i);
				cpg.setFontSize(fontSize);
			}
		}

	}

	/**
	 * Reads from the adapter's list, which is the same list createAdapter received from
	 * handleLoaded. An empty list yields a new blank display. pos must be a valid index.
	 */
	private StoryDataDisplay getStoryDisplay(int pos) {
		StoryDataDisplay cpg;
		ArrayList<StoryDataDisplay> cpgs = readerViewAdapter.getDisplays();

		int cpgCount = cpgs.size();
		cpg = new StoryDataDisplay();

		if (cpgs != null && cpgCount > 0) {
			cpg = cpgs.get(pos);

		}
		Log.i(tag, "current storyDataDisplay :" + cpg);
		return cpg;
	}

	/**
	 * Builds a one-element list from the display recorded by the last page selection, using
	 * StoryFactory together with the current issue.
	 */
	public ArrayList<Story> getCurrStory() {
		ArrayList<Story> currStories;
		currStories = new ArrayList<Story>();
		StoryDataDisplay currStoryData;
		Log.v(tag, currentIssue.getIdentifier() + " -- " + getCurrentStoryDisplay());

		currStoryData = getCurrentStoryDisplay();
		Story curr = StoryFactory.createStory(getCurrentIssue(), currStoryData);
		currStories.add(curr);

		return currStories;

	}

	private void setCurrentStoryDisplay(StoryDataDisplay storyDisplayData) {
		Log.i(tag, "set current story display data :" + storyDisplayData);
		this.currentStoryDisplay = storyDisplayData;
	}

	private StoryDataDisplay getCurrentStoryDisplay() {
		return this.currentStoryDisplay;
	}

	/**
	 * Queued story downloads are cancelled first so that the story for the visible page is fetched
	 * next. If isAdReady reports true, the page is left alone.
	 */
	private void fetchStory(StoryDataDisplay display) {
		storyStore.cancelStoryDownloads();
		String issueId = display.getIssueId();
		String storyId = display.getStoryId();
		boolean adReady = storyStore.isAdReady(issueId, storyId);
		if (adReady == false) {
			Story story = StoryFactory.createStory(getCurrentIssue(), display);
			storyStore.downloadStory(story);

		}
	}

	/**
	 * A null or empty story id goes to position 0. The jump is not animated, and the position is
	 * also recorded directly, so currentPosition is right even when the pager reports no page
	 * change because it is already on that page.
	 */
	public void goToStory(Story story) {
		String storyId = story.getId();
		int position = 0;
		if (hasStoryId(storyId)) {
			position = indexOfStory(storyId);
		}
		Log.i(tag, "goTogoToPagePage with story textmode: " + position);
		setCurrentItem(position, false);
		setCurrentPosition(position);
		notifyStateListener();
	}

	private boolean hasStoryId(String storyId) {
        return !(storyId == null || storyId.equals(""));

    }

	private void setCurrentPosition(int position) {
		currentPosition = position;
	}

	public void setCurrentIssue(Issue issue) {
		this.currentIssue = issue;
	}

	private Issue getCurrentIssue() {
		return currentIssue;
	}

	public ReaderPagerAdapter getReaderViewAdapter() {
		return readerViewAdapter;
	}

	public void setFragmentManager(FragmentManager f) {
		this.fragmentManager = f;
	}

	private FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	/**
	 * A null argument is ignored and the previous listener is kept.
	 */
	public void setReaderViewListener(ReaderViewListener readerViewListener) {
		if (readerViewListener != null) {
			this.readerViewListener = readerViewListener;

		}
	}

	public void setReaderStateListener(ReaderStateListener readerStateListener) {
		this.readerStateListener = readerStateListener;
	}

	private ReaderViewListener getReaderViewListener() {
		return readerViewListener;
	}

	private void notifyStateListener() {
		if (readerStateListener != null) {
			readerStateListener.onStateChanged();

		}
	}

	/**
	 * displays is written in loadInBackground and read in handleLoaded, which carries the built
	 * list from the worker thread to the UI thread.
	 */
	private class LoadIssueTask extends AsyncTask<IssueLoadRequest, Void, IssueLoadRequest> {
		private ArrayList<StoryDataDisplay> displays;

		/**
		 * Runs on a worker thread and only builds the display list. The issue, the display list
		 * and the adapter are swapped in onPostExecute on the UI thread, together with setAdapter.
		 */
		protected IssueLoadRequest loadInBackground(IssueLoadRequest... loadRequests) {
			IssueLoadRequest request = loadRequests[0];
			// fontSize and lightDarkMode are read here on the worker thread, so each display
			// starts with the values cached when the task runs.
			boolean isOnTablet = AppUtils.isTablet(context);
			Issue issue = loadRequests[0].getIssue();
			displays = displayBuilder
					.buildDisplays(issue, isOnTablet, fontSize, lightDarkMode,
							context, request.isPreview());
			return request;
		}

		@Override
		protected IssueLoadRequest doInBackground(IssueLoadRequest... loadRequests) {
			return loadInBackground(loadRequests);
		}

		@Override
		protected void onPostExecute(IssueLoadRequest loadRequest) {
			handleLoaded(loadRequest);
		}

		protected void handleLoaded(IssueLoadRequest loadRequest) {
			super.onPostExecute(loadRequest);
			setCurrentIssue(loadRequest.getIssue());
			setCurrListStoryDisplay(displays);
			applySavedSettings();
			createAdapter(loadRequest.getIssue(), displays);

			try {
				setAdapter(readerViewAdapter);
				Log.i(tag, " current is:" + loadRequest.getLoadMode());
				Log.i(tag, " pos :" + loadRequest.getPosition() + "story :"
						+ loadRequest.getStory());
				// Only load mode 0 positions the pager. An explicit position wins over a story,
				// and -1 means no position: a request with position 5 goes to page 5, while
				// position -1 with a story goes to that story's index.
				if (loadRequest.getLoadMode() == 0) {
					if (loadRequest.getPosition() != -1) {
						setCurrentItem(loadRequest.getPosition());
					} else if (loadRequest.getStory() != null) {
						setCurrentItem(loadRequest.getStory().getId());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void handleProgress(Void... args) {
			super.onProgressUpdate(args);
		}

		@Override
		protected void onProgressUpdate(Void[] values) {
			handleProgress(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the build, so currentPosition is 0 while the new pages
			// arrive.
			setCurrentPosition(0);
		}
	}

	private class PageSelectTask extends AsyncTask<Integer, Void, StoryDataDisplay> {
		/**
		 * Runs in doInBackground. It stores the position and the display found at it, and the
		 * UI-thread handling reads that stored display again through getCurrStory.
		 */
		protected StoryDataDisplay selectPage(Integer... args) {
			int pos = args[0];
			setCurrentPosition(pos);
			StoryDataDisplay storyDataDisplay = getStoryDisplay(pos);
			setCurrentStoryDisplay(storyDataDisplay);
			return storyDataDisplay;
		}

		@Override
		protected StoryDataDisplay doInBackground(Integer... args) {
			return selectPage(args);
		}

		@Override
		protected void onPostExecute(StoryDataDisplay storyDataDisplay) {
			handleDisplay(storyDataDisplay);
		}

		protected void handleDisplay(StoryDataDisplay storyDataDisplay) {
			super.onPostExecute(storyDataDisplay);
			StoryDataDisplay.PageType pageType = storyDataDisplay.getPageType();
			ArrayList<Story> currStory = new ArrayList<Story>();
			ReaderViewListener readerViewListener = getReaderViewListener();
			// Only ad and story pages yield a current story list, and cover and thanks pages
			// report an empty list. Story pages also start the story download.
			switch (pageType) {
			case COVER:
				break;
			case ADS:
				currStory = getCurrStory();
				break;
			case THANKS_PAGE:
				break;
			case STORY_VIEW:
				currStory = getCurrStory();
				fetchStory(storyDataDisplay);
				break;
			default:
				break;
			}
			// This call has no null check, so setOnIssueViewerPageChangedListener must be called
			// before the first page selection.
			pageChangedListener.onPageChanged(0, currStory, null, -1,
					pageType, storyDataDisplay);

			if (storyReadListener != null) {
				storyReadListener.onStoriesChanged(currStory);
			}

		}

	}
}
