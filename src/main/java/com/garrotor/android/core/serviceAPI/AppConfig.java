package com.garrotor.android.core.serviceAPI;

import android.content.Context;
import android.content.res.Resources;

import com.garrotor.android.core.R;
import com.garrotor.android.core.model.RssInfo;
import com.google.gson.Gson;

import java.io.InputStreamReader;

/**
 * The app's settings, read from res/values/config.xml (and the publication settings from
 * res/raw/rss_info.json) by load(), which ReaderApplication calls first. Colours are hex without
 * "#". Tests may set apiUrl to the port their content server runs on.
 */
public class AppConfig {

    /**
     * Null until load runs. DownloadService and UserManager append paths starting with "/", so a
     * value ending in "/" yields "//issues".
     */
    public static String apiUrl;
    public static String analyticsUrl;
    public static String readerPackUrl;
    public static String appName;
    public static String storeUrl;
    public static String ADMag;
    public static String FEEDBACK_EMAIL;
    public static String PRIMARY_COLOR;
    public static String TEXT_COLOR;
    public static String PREVIEW_SUBTITLE;
    /** "true" or "false". */
    public static String shareFullStory;
    /** "true" or "false". */
    public static String thanksPageEnabled;
    public static String storySource;
    /** 0 text only, 1 PDF only, anything else both with a switch. */
    public static int subscriptionType;
    public static boolean hasAccess;
    public static String readerDirName;
    public static String designsDirName;
    public static String layoutName;
    /** Set per issue by IssueDownloader: true unless the issue's design id is "1". */
    public static boolean isReader4;
    public static RssInfo rssInfo;

    public static void load(Context context) {
        Resources res = context.getResources();
        // Every resource must exist. A missing one throws Resources.NotFoundException and load
        // stops partway, leaving the later fields unset.
        apiUrl = res.getString(R.string.config_api_url);
        analyticsUrl = res.getString(R.string.config_analytics_url);
        readerPackUrl = res.getString(R.string.config_reader_pack_url);
        appName = res.getString(R.string.config_app_name);
        storeUrl = res.getString(R.string.config_store_url);
        ADMag = res.getString(R.string.config_ad_mag);
        FEEDBACK_EMAIL = res.getString(R.string.config_feedback_email);
        PRIMARY_COLOR = res.getString(R.string.config_primary_color);
        TEXT_COLOR = res.getString(R.string.config_text_color);
        PREVIEW_SUBTITLE = res.getString(R.string.config_preview_subtitle);
        shareFullStory = res.getString(R.string.config_share_full_story);
        thanksPageEnabled = res.getString(R.string.config_thanks_page_enabled);
        storySource = res.getString(R.string.config_story_source);
        subscriptionType = res.getInteger(R.integer.config_subscription_type);
        hasAccess = res.getBoolean(R.bool.config_has_access);
        readerDirName = res.getString(R.string.config_reader_dir_name);
        designsDirName = res.getString(R.string.config_designs_dir_name);
        layoutName = res.getString(R.string.config_layout_name);
        // These are set here as well, so ApiConfig.issueMode and ServiceConstants.THEME_COLOR are
        // valid only after load.
        ApiConfig.issueMode = res.getInteger(R.integer.config_issue_mode);
        ServiceConstants.THEME_COLOR = res.getString(R.string.config_theme_color);
        // This is the last step. Malformed JSON throws after every other setting is set, and an
        // empty file leaves rssInfo null.
        rssInfo = new Gson().fromJson(new InputStreamReader(res.openRawResource(R.raw.rss_info)), RssInfo.class);
    }
}
