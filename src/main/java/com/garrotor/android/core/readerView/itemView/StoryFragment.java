/*
 * Shows one story page by loading an HTML layout from the issue's local design folder into a
 * CustomWebView. onAttach reads the arguments and records the context, orientation, tablet flag
 * and IssueController; onActivityCreated binds the views, registers for progress callbacks and
 * starts loading. Loading goes ahead only when the IssueController reports the story's ad ready;
 * otherwise onAdLoaded with a matching id retries. LoadStoryTask configures the web view, builds
 * the layout URL with the story parameters in its fragment, and loads it. The WebViewClient hides
 * the loading overlay after the page finishes and turns custom "amreader:" URLs into listener
 * calls for galleries, links, email and taps.
 */
package com.garrotor.android.core.readerView.itemView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.readerView.StoryFactory;
import com.garrotor.android.core.readerView.listeners.ContentListener;
import com.garrotor.android.core.readerView.listeners.ReaderViewListener;
import com.garrotor.android.core.utils.AppUtils;

public class StoryFragment extends Fragment implements IssueController.ProgressListener,
        ContentListener {

    private CustomWebView webView;
    private TextView titleView;
    private Context context;
    View rootView;

    /**
     * Parceled story parameters; the id, order, font size and mode end up in the URL fragment.
     */
    private StoryDataDisplay storyData;

    private IssueController dataManager;

    /**
     * Receives gallery, link, email and tap events; cleared in onDestroy so later callbacks do
     * nothing.
     */
    private ReaderViewListener listener;
    private final String logTag = StoryFragment.class.getSimpleName();
    /**
     * Read once in onAttach; buildUrl uses it to pick the landscape or portrait layout.
     */
    private boolean isLandscape;
    private boolean isTablet;

    private Issue issue;

    public StoryFragment() {
    }

    public void setListener(ReaderViewListener listener) {
        this.listener = listener;
    }

    private void notifyGallery(Story story, String issueId, String url) {
        if (listener != null) {
            listener.onGalleryClick(story, issueId, url);
        }
    }

    private void notifyHyperlink(String url) {
        if (listener != null) {
            listener.openUrl(url);
        }
    }

    private void notifyMailto(String subject, String emailTo, String emailBody) {
        if (listener != null) {
            listener.onSendEmail(subject, emailTo, emailBody);
        }
    }

    /**
     * Reached when the page signals a body click through an "amreader:clickBody" URL.
     */
    private void notifyTapOnScreen() {
        Log.i(logTag, "callbackSingleTapOnScreen :" + listener);
        if (listener != null) {
            listener.onSingleTap();
        }
    }

    public static StoryFragment newInstance(StoryDataDisplay storyData, Issue issue) {
        StoryFragment fragment = new StoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("storyDataDisplay", storyData);
        args.putParcelable("issue", issue);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Everything read here is needed before onActivityCreated binds data and starts loading.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        readArguments();
        context = getActivity();
        isLandscape = AppUtils.isLandscape(context);
        isTablet = AppUtils.isTablet(context);
        dataManager = IssueController.getInstance(getActivity());

    }

    /**
     * Failures are only logged, leaving storyData or issue null for later steps.
     */
    private void readArguments() {
        try {
            Bundle data = getArguments();
            storyData = data.getParcelable("storyDataDisplay");
            issue = data.getParcelable("issue");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is found by resource name through AppUtils instead of a generated id.
        rootView = inflater.inflate(
                AppUtils.getResourceId(context, "story_view_layout", "layout"), container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding happens here, not in onCreateView, because bindData needs the views and the
        // dataManager set in onAttach.
        bindViews(rootView);
        bindData();

    }

    private void bindData() {
        titleView.setText(storyData.getTitle());
        dataManager.addProgressListener(this);
        startLoading();
    }

    private void bindViews(View rootView) {
        webView = (CustomWebView) rootView.findViewById(AppUtils.getResourceId(getActivity(),
                "custom_web_view",
                "id"));
        titleView = (TextView) rootView.findViewById(AppUtils.getResourceId(getActivity(), "text_view", "id"));
        loadingLayout = (LinearLayout) rootView.findViewById(AppUtils.getResourceId(getActivity(),
                "waiting_layout",
                "id"));
        // The overlay stays visible until onPageFinished hides it.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the settings, clients and tap listener to the existing web view; the page is
        // not reloaded.
        super.onConfigurationChanged(newConfig);
        if (webView != null) {
            configureWebView();
        }
    }

    private void configureWebView() {

        applySettings(webView.getSettings());

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // The fragment's own listener also serves as the web view's tap listener.
        webView.setOnTapListener(listener);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Software rendering is forced for this view, unlike the hardware layer used for ad
        // images.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
    }


    /**
     * Story ids double as ad ids here; only the matching story reloads when its ad becomes ready.
     */
    @Override
    public void onAdLoaded(String issueId, String adId) {
        if (adId.equals(storyData.getStoryId())) {
            startLoading();
        }

    }

    @Override
    public void onPdfPageCount(String issueId, int count) {

    }

    private boolean pageLoaded = false;

    private LinearLayout loadingLayout;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private WebSettings applySettings(WebSettings settings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            settings.setAllowFileAccessFromFileURLs(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        // A fixed text zoom of 100 keeps the system font scale from changing the layout; font size
        // goes to the page through the fontSize parameter instead.
        settings.setTextZoom(100);

        settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
        // No caching, so edited local files are always read fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);

        return settings;
    }

    private void loadStory(String url) {
        Log.d(logTag, "urlStory : " + url);
        try {
            // The URL is an absolute path, so the scheme is added here.
            webView.loadUrl("file://" + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a tablet in landscape gives "story-landscape-iphone.html"; a phone in portrait
     * gives "story-portrait.html", since device stays empty.
     */
    private String buildUrl() {
        String templateStoryPath = buildTemplatePath();
        String orientation = "portrait";
        String device = "";
        if (isLandscape) {
            orientation = "landscape";
        }
        if (isTablet) {
            device = "-iphone";
        }

        return formatUrl(templateStoryPath, orientation, device);
    }

    private String formatUrl(String template, String orientation, String device) {
        String issueID = storyData.getIssueId();
        String tocID = storyData.getTocId();
        String storyID = storyData.getStoryId();
        String storyOrder = storyData.getStoryIndex();
        int fontSize = storyData.getFontSize();
        int mode = storyData.getLightDarkMode();
        // The argument order must match the placeholders: three for the file name, then six for
        // the fragment parameters; the int values print as plain numbers through %s.
        return String.format(
                template,
                "story",
                orientation,
                device,
                issueID,
                tocID,
                storyID,
                storyOrder,
                fontSize,
                mode
        );
    }

    private String buildTemplatePath() {
        storyData.getIssueId();
        // The template has nine %s placeholders in total, filled by formatUrl in the order listed
        // there.
        String path = ResourceStorage.getIssuesDir(context) + "/designs/" +
                issue.getPrimaryDesignName() + "/layouts/%s-%s%s.html";
        // Parameters go in the fragment after "#", which the page script can read without changing
        // which file is loaded.
        path += "#issueID=%s&tocID=%s&storyID=%s&storyOrder=%s&fontSize=%s&mode=%s";
        return path;
    }

    /**
     * Used for a refresh: it sets the title again and reloads, logging any failure instead of
     * passing it on.
     */
    @Override
    public void reload() {
        titleView.setText(storyData.getTitle());
        try {
            startLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startLoading() {
        String issueId = storyData.getIssueId();
        String storyId = storyData.getStoryId();
        // Fetches the shared instance again before the check, so a changed instance is picked up.
        if (dataManager != null) {
            refreshDataManager();
        }

        // When the ad is not ready nothing loads yet; onAdLoaded starts loading again once it is.
        if (dataManager.isAdReady(issueId, storyId)) {
            new LoadStoryTask().execute();
        }

    }

    private void refreshDataManager() {
        dataManager = IssueController.getInstance(context);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Records that the page has loaded; the overlay is hidden separately below.
            pageLoaded = true;

            // The 300 ms delay gives the page time to draw before the overlay disappears.
            StoryFragment.this.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 300);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            Log.i(logTag, "shouldOverrideUrlLoading :" + url);
            // Builds a Story from the issue and story data so the listener can open the gallery
            // named in the URL.
            if (url.contains("amreader:media/gallery:")) {
                Story story = StoryFactory.createStory(issue, storyData);
                notifyGallery(story, issue.getIdentifier(), url);

            } else if (url.contains("amreader:hyperlink/http")) {
                // The part after the marker is the real link; the http check on the prefix makes
                // sure index 1 exists.
                String[] strings = url.split("amreader:hyperlink/");
                String hyperlink = strings[1];
                if (hyperlink != null && hyperlink.contains("http")) {
                    notifyHyperlink(hyperlink);
                }

            } else if (url.contains("amreader:hyperlink/mailto")) {
                // The text after the marker is the recipient; it must contain "@" to be sent on.
                String[] strings = url.split("amreader:hyperlink/mailto:");
                String mailto = strings[1];
                if (mailto != null && mailto.contains("@")) {
                    notifyMailto("", mailto, AppUtils.getEmailBody());
                }
            } else if (url.contains("amreader:clickBody")) {
                notifyTapOnScreen();
            }

            // Returning true for every URL means the web view never navigates away from the story
            // itself, even for unrecognised URLs.
            return true;
        }


    };
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks each console message as handled, so none reach the default
            // WebView logging.
            return true;
        }
    };

    @Override
    public void onDestroy() {
        listener = null;
        if (dataManager != null) {
            // Unregisters from the shared IssueController so it stops calling back into a
            // destroyed fragment.
            dataManager.removeProgressListener(this);
        }
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * onPreExecute and onPostExecute run on the main thread around building the URL in the
     * background, since the web view must be touched on the main thread.
     */
    class LoadStoryTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            configureWebView();
        }

        protected String doInBackground(Void... params) {
            return buildUrl();
        }

        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            loadStory(url);
        }
    }
}
