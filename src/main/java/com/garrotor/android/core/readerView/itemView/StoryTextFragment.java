/*
 * Shows one story of an issue in a WebView page loaded from a local HTML reader file, with a
 * loading overlay until the page reports it is ready. The fragment is built by newInstance;
 * onAttach reads the arguments, and onActivityCreated finds the views, registers for
 * IssueController progress and starts loading. Loading waits until the controller reports the
 * story's ad ready, either at once or through onAdLoaded. LoadPageTask then configures the
 * WebView, builds the reader URL with a file existence check off the UI thread, and loads it. The
 * page answers through intercepted amreader: URLs and prefixed console messages, which drive
 * paging, links, email and the rendered-HTML cache kept per font size, device type and
 * orientation.
 */
package com.garrotor.android.core.readerView.itemView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrotor.android.core.R;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.readerView.AMReaderView;
import com.garrotor.android.core.readerView.StoryFactory;
import com.garrotor.android.core.readerView.listeners.ContentListener;
import com.garrotor.android.core.readerView.listeners.ReaderViewListener;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.android.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class StoryTextFragment extends Fragment implements
		IssueController.ProgressListener, ContentListener {
	/**
	 * Host callbacks for gallery, links, email and taps; set it before loading, because
	 * configureWebView hands it to the WebView as its tap listener.
	 */
	private ReaderViewListener listener;

	public void setListener(ReaderViewListener listener) {
		this.listener = listener;
	}

	private void notifyGalleryStory(Story story, String issueId,
			String url) {
		if (listener != null) {
			listener.onGalleryClick(story, issueId, url);
		}
	}

	public Handler handler;

	private void notifyHyperlink(String url) {
		if (listener != null) {
			listener.openUrl(url);
		}
	}

	private void notifyEmail(String subject, String recipient, String body) {
		if (listener != null) {
			listener.onSendEmail(subject, recipient, body);
		}
	}

	private void notifySingleTap() {
		Log.i(logTag, "callbackSingleTapOnScreen :" + listener);
		if (listener != null) {
			listener.onSingleTap();
		}
	}

	private final String logTag = StoryTextFragment.class.getSimpleName();
	private ProgressBar progressBar;
	private CustomWebView2 webView;
	private TextView titleView;
	private LinearLayout loadingLayout;
	private StoryDataDisplay storyData;
	private Context context;
	View rootView;
	private IssueController contentManager;
	private boolean isMobile;
	private boolean pageLoaded = false;
	/**
	 * Index of this story in the reader's adapter, compared with the reader's current position to
	 * choose the paging mode.
	 */
	private int position;
	private Issue issue;
	/**
	 * Screen height minus 25 pixels, computed each time the reader URL is built.
	 */
	private int height;
	/**
	 * Set by onConfigurationChanged and consumed once by reload, which passes it to the WebView.
	 */
	private boolean rotating;

	/**
	 * Packs the position, story display data and issue as arguments so the system can re-create
	 * the fragment with them.
	 */
	public static StoryTextFragment newInstance(int position,
			StoryDataDisplay storyData, Issue issue) {
		StoryTextFragment f = new StoryTextFragment();
		Bundle b = new Bundle();
		b.putParcelable("storyDataDisplay", storyData);
		b.putParcelable("issue", issue);
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// Without arguments the position stays 0.
		position = getArguments() != null ? getArguments().getInt("position")
				: 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		readArguments();
		context = getActivity();
		isMobile = AppUtils.isPhone(context);
		contentManager = IssueController.getInstance(getActivity());
	}

	/**
	 * If the arguments are missing, the exception is caught and storyData and issue stay null.
	 */
	private void readArguments() {
		try {
			Bundle aBundle = getArguments();
			storyData = aBundle.getParcelable("storyDataDisplay");
			issue = aBundle.getParcelable("issue");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.story_view_layout2, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findViews(rootView);
		// Views must be found before bindData, which writes the title and starts loading into
		// them.
		bindData();

	}

	private void bindData() {
		titleView.setText(storyData.getTitle());
		// Registered here and removed in onDestroy.
		contentManager.addProgressListener(this);
		startPageLoad();
	}

	private void findViews(View mainView) {
		webView = (CustomWebView2) mainView.findViewById(AppUtils.getResourceId(
				getActivity(), "custom_web_view", "id"));
		titleView = (TextView) mainView.findViewById(AppUtils.getResourceId(getActivity(),
				"text_view", "id"));
		loadingLayout = (LinearLayout) mainView.findViewById(AppUtils.getResourceId(
				getActivity(), "waiting_layout", "id"));
		loadingLayout.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) mainView
				.findViewById(R.id.progress_load_textmode);

		Log.i(logTag,
				"Except WHITE color, Adapt progress bar color belongs to APIConfig.PRIMARY_COLOR: "
						+ AppConfig.PRIMARY_COLOR);
		// The tint is skipped when the primary color is white, compared without case, so the
		// indicator keeps its default color on the white layout.
		if (!AppConfig.PRIMARY_COLOR
				.equalsIgnoreCase("ffffff")) {
			progressBar
					.getIndeterminateDrawable()
					.setColorFilter(
							Color.parseColor("#" + AppConfig.PRIMARY_COLOR),
							PorterDuff.Mode.SRC_IN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				progressBar.setProgressTintList(ColorStateList
						.valueOf(Color.parseColor("#"
								+ AppConfig.PRIMARY_COLOR)));
			}
		}

		updateProgressBarWidth();
	}

	private void updateProgressBarWidth() {
		Log.i(logTag,
				"setWidthProgressBar: " + AppUtils.getScreenSize(getActivity()).x / 20);
		// The bar is half the screen width; this is recomputed on rotation before reloading.
		progressBar.getLayoutParams().width = AppUtils.getScreenSize(getActivity()).x / 2;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (webView != null) {
			// The flag must be set before reload, which reads it.
			rotating = true;
			updateProgressBarWidth();
			reload();			
		}

	}

	private void configureWebView() {
		applySettings(webView.getSettings());
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		webView.setOnTapListener(listener);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Hardware layers above KitKat; software on KitKat and older.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		if (!isMobile)
			webView.setScrollbarFadingEnabled(true);
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageLoaded = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(logTag, "shouldOverrideUrlLoading :" + url);
			// On phones the page being ready hides the overlay at once; on tablets the page is
			// asked to log its total page count, and the numberpage handler hides the overlay.
			if (url.contains("amreader:page-load-complete")) {
				if (isMobile) {
					hideLoading();
				} else {
					view.loadUrl("javascript:console.log('numberpage' + getTotalPage());");
				}

			} else if (url.contains("amreader:cache-request")) {
				if (!isMobile) {
					view.loadUrl("javascript:console.log('numberpage' + getTotalPage());");
				} else {
					hideLoading();
				}
				// The page is asked to log its rendered HTML with the cachepage prefix so the
				// console handler saves it as the cached page.
				view.loadUrl("javascript:console.log('cachepage' + getPageHTML());");
			} else if (url.contains("amreader:media/gallery:")) {
				Story story = StoryFactory.createStory(issue, storyData);
				notifyGalleryStory(story, issue.getIdentifier(), url);
			} else if (url.contains("amreader:hyperlink/http")) {
				// Hyperlinks are tested before mailto because both share the amreader:hyperlink/
				// prefix; items[1] is the text after the marker.
				String[] items = url.split("amreader:hyperlink/");
				String hyperlink = items[1];
				if (hyperlink != null && hyperlink.contains("http")) {
					notifyHyperlink(hyperlink);
				}
			} else if (url.contains("amreader:hyperlink/mailto")) {
				// Only a recipient containing '@' produces an email request, with an empty subject
				// and the app's standard body.
				String[] items = url.split("amreader:hyperlink/mailto:");
				String recipient = items[1];
				if (recipient != null && recipient.contains("@")) {
					notifyEmail("", recipient, AppUtils.getEmailBody());
				}
			} else if (url.contains("amreader:clickBody")) {
				notifySingleTap();
			}else if (url.contains("amreader:go-prev")) {
				AMReaderView.getInstance().previousPage();
			} else if (url.contains("amreader:go-next")) {
				AMReaderView.getInstance().nextPage();
			}

			// Returning true for every URL means the WebView never navigates on its own; all page
			// requests end here.
			return true;
		}
	};

	// The reader page reports back through console messages with a fixed prefix.
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// The 7-character prefix pgcache is cut off and the rest split on the ten-@ separator;
			// the number of parts is the item count.
			if (consoleMessage.message().startsWith("pgcache")) {
				String items[] = consoleMessage.message().substring(7)
						.split("@@@@@@@@@@");

				Log.d(logTag, "web cache : " + items.length);

				webView.setMaxItem(items.length);
			} else {
				if (consoleMessage.message().startsWith("cachepage")) {
					// The 9-character prefix cachepage is removed, leaving the HTML to save; a
					// null path field raises NullPointerException, which is logged.
					String html = consoleMessage.message().substring(9);
					try {
						saveCachedPage(html, storyData.getIssueId(),
								storyData.getStoryId(), storyData.getFontSize(),
								storyData.getOrientation());
					} catch (NullPointerException ex) {
						Log.d("TextMode", ex.toString());
					}
				}

				if (consoleMessage.message().startsWith("widthpage")) {
					Log.d(logTag, "Message width: " + consoleMessage.message());
				}

				if (consoleMessage.message().startsWith("numberpage")) {
					// Drops the 10-character prefix numberpage, leaving the page count text.
					String totalPage = consoleMessage.message().substring(10);

					// Mode 2 when the reader's current position is before this fragment, 1 when
					// after, 0 after a rotation or when the last shown position was lower, else 3.
					if (AMReaderView.getInstance().getCurrentPosition() < position) {
						webView.setNextPage((byte) 2);
					} else if (AMReaderView.getInstance()
							.getCurrentPosition() > position) {
						webView.setNextPage((byte) 1);
					} else if (webView.getRotate()) {
						webView.setNextPage((byte) 0);
					} else if (lastPosition < position) {
						webView.setNextPage((byte) 0);
					} else {
						webView.setNextPage((byte) 3);
					}
					// Shared through the static field, so the next fragment's check compares
					// against this one.
					lastPosition = position;
					
					try {
						// A count that does not parse is only logged, and the overlay is still
						// hidden.
						int total = Integer.parseInt(totalPage);
						webView.setMaxItem(total);
					} catch (Exception ex) {
						Log.d(logTag, "numberpage : " + totalPage);
					}
					hideLoading();
				}
			}
			return true;
		}

	};

	/**
	 * Static, so all instances share the last position that handled a page count.
	 */
	public static int lastPosition = 0;

	/**
	 * onPreExecute configures the WebView on the UI thread, doInBackground builds the URL
	 * including a disk check for a cached page, and onPostExecute loads it back on the UI thread.
	 */
	class LoadPageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return buildUrlInBackground(params);
		}

		@Override
		protected void onPostExecute(String url) {
			showUrl(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			configureWebView();
		}
		protected String buildUrlInBackground(Void... params) {			
			return createReaderUrl();
		}

		protected void showUrl(String url) {
			super.onPostExecute(url);
			loadFile(url);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private WebSettings applySettings(WebSettings settings) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(true);
		}
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDomStorageEnabled(true);
		// WebView debugging is switched on for the whole process, in debuggable builds only.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// Landscape uses a wide viewport fitted to the screen; portrait turns both off. Zoom is
		// disabled and text kept at 100 percent in every case.
		if (AppUtils.isLandscape(getActivity())) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (AppUtils.isPhone(getActivity())) {
					settings.setTextZoom(100);
				} else {
					settings.setTextZoom(100);
				}
			} else {
				settings.setTextSize(WebSettings.TextSize.NORMAL);
			}
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
		} else {
			settings.setUseWideViewPort(false);
			settings.setLoadWithOverviewMode(false);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				settings.setTextZoom(100);
			} else {
				settings.setTextSize(WebSettings.TextSize.NORMAL);
			}

		}
		return settings;
	}

	private void loadFile(String url) {
		Log.d(logTag, "urlStory : " + url);
		// The URL is a local path, so it is loaded as a file URL.
		webView.loadUrl("file://" + url);
	}

	private String createReaderUrl() {
		String urlFormat = getReaderTemplateUrl();
		// The orientation stored on storyData is also what the cache file name and URL use.
		if (AppUtils.isLandscape(getActivity())) {
			storyData.setOrientation("landscape");
		} else {
			storyData.setOrientation("portrait");
		}
		return formatReaderUrl(urlFormat, storyData.getOrientation());
	}

	private String formatReaderUrl(String urlFormat, String sOrientation) {

		String issueID = storyData.getIssueId();
		String tocID = storyData.getTocId();
		String storyID = storyData.getStoryId();
		int fontSize = storyData.getFontSize();
		// The eight %s fields of the template are filled in order: issue, toc, story, orientation,
		// light/dark mode, font size, URL-encoded issue name and the design path.
		String url = String.format(urlFormat, issueID, tocID, storyID,
				sOrientation, storyData.getLightDarkMode(), fontSize, Uri.encode(issue.getIssueName()), "/designs/" + issue.getPrimaryDesignName());

		StringBuilder builder = new StringBuilder();
		builder.append(url);

		// The cache name is passed only if the cached file exists on disk.
		String cachedPage = findCachedPage(issueID, storyID, fontSize,
				sOrientation);
		if (cachedPage != null) {
			builder.append("&cache=").append(cachedPage);
		}
		builder.append("&navigate=").append(getNavigateParam());
		// For a 1080x1920 screen with density 3, width becomes 1080/3 = 360 and height (1920-25)/3
		// = 631 after truncation.
		height = AppUtils.getScreenSize(getActivity()).y - 25;
		builder.append("&width=")
				.append((int) (AppUtils.getScreenSize(getActivity()).x
						/ AppUtils.density))
				.append("&height=")
				.append((int) (height / AppUtils.density));
		if (isMobile) {
			builder.append("&platform=mobile");
		} else {
			builder.append("&platform=tablet");
		}

		builder.append("&language=").append(currentLanguage());
		builder.append("&minImageWidth=0&minImageHeight=0");
		Log.d(logTag, " format URl: " + builder.toString());
		return builder.toString();
	}

	private String currentLanguage() {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	// Two flags: whether a previous and whether a next page can be reached.
	public String getNavigateParam() {
		// With 10 pages, position 1 gives 01 (no previous, next since 1 < 8), and position 8 gives
		// 10 because 8 < 8 fails.
		int curPage = getPosition();
		int pageCount = getPageCount();
		String backPage = curPage != 1 ? "1" : "0";
		pageCount -= 2;
		String nextPage = curPage < pageCount ? "1" : "0";
		return backPage + nextPage;
	}

	public int getPosition() {
		return position;
	}

	public int getPageCount() {
		return AMReaderView.getInstance().getReaderViewAdapter().getCount();
	}

	private String getReaderTemplateUrl() {
		return ResourceStorage.getIssuesDir(context)
				+ "/reader2/reader4.html"
				+ "#issueID=%s&tocID=%s&storyID=%s&orientation=%s&mode=%s&fontSize=%s&issueTitle=%s&designPath=%s";
	}

	public String findCachedPage(String issueID,
			String storyID, int fontSize, String sOrientation) {
		// Font size 16 on a phone in portrait gives the name 16_mobile_portrait and the file
		// 16_mobile_portrait.html in the story's folder under the issue directory; saveCachedPage
		// builds the same name, so both must change together.
		String type = AppUtils.isPhone(context) ? "mobile" : "tablet";
		String issuePath = ResourceStorage.getIssueDir(context, issueID);
		String cacheName = String.format("%s_%s_%s", fontSize, type,
				sOrientation);
		String cachedStoryPath = String.format(issuePath + "/%s/", storyID);
		File cachedFile = new File(cachedStoryPath, cacheName + ".html");

		if (!cachedFile.exists()) {
			return null;
		}
		return cacheName;
	}

	@JavascriptInterface
	private synchronized void saveCachedPage(String html, String issueID,
			String storyID, int fontSize, String sOrientation) {

		String issuePath = ResourceStorage.getIssueDir(context, issueID);
		issuePath = issuePath + "/%s/";
		String type = AppUtils.isPhone(context) ? "mobile"
				: "tablet";
		String filename = String.format("%s_%s_%s.html", fontSize, type,
				sOrientation);

		String cachedStoryPath = String.format(issuePath, storyID);

		try {
			// A failed write is only logged; the next load then finds no cache and omits the cache
			// parameter.
			FileUtils.writeFile(html, cachedStoryPath, filename);
			Log.d("@cache", "write file cache : " + cachedStoryPath + "/"
					+ filename);
		} catch (IOException e) {
			Log.e("@cache", "write file cache error : " + e.getMessage());
		}
	}

	private void hideLoading() {
		// Called from both the URL and console handlers, so either route ends the overlay.
		pageLoaded = true;
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void reload() {
		titleView.setText(storyData.getTitle());
		try {
			loadingLayout.setVisibility(View.VISIBLE);
			// The view is cleared and blanked before the reader URL is built again for the current
			// orientation and size.
			webView.clearView();
			webView.destroyDrawingCache();
			webView.invalidate();
			webView.refreshDrawableState();
			webView.loadUrl("about:blank");
			// The rotate flag is handed over once and reset, so only the reload right after a
			// configuration change marks the WebView as rotated.
			if (rotating) {
				webView.setRotate(true);
				rotating = false;
			}
			new LoadPageTask().execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void startPageLoad() {
		String issueID = storyData.getIssueId();
		String storyID = storyData.getStoryId();

		// Takes a fresh IssueController instance before asking whether the story's ad is ready.
		if (contentManager != null) {
			refreshContentManager();
		}

		// If the ad is not ready yet, nothing loads now; onAdLoaded calls this again when the
		// controller reports it.
		if (contentManager.isAdReady(issueID, storyID)) {
			new LoadPageTask().execute();
		}
	}

	private void refreshContentManager() {
		contentManager = IssueController.getInstance(context);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Unregistering stops progress callbacks from reaching a destroyed fragment, and clearing
		// the listener silences every notify method.
		if (contentManager != null)
			contentManager.removeProgressListener(this);
		listener = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPdfPageCount(String issueId, int pageCount) {

	}

	@Override
	public void onAdLoaded(String issueId, String storyId) {
		// The controller reports for all stories, so only the matching story restarts loading.
		if (storyId.equals(storyData.getStoryId())) {
			startPageLoad();
		}
	}
}
