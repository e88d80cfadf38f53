package com.garrotor.amreader;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.garrotor.amreader.analytics.AnalyticsCore;
import com.garrotor.amreader.analytics.AnalyticsReporter;
import com.garrotor.amreader.util.ReaderInfo;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.rss.account_management;
import com.garrotor.android.core.model.rss.voucher_redemption;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The app's start: reads the settings and starts the Facebook SDK and analytics.
 */
public class ReaderApplication extends Application {

    /**
     * This is set in onCreate and is null before that runs.
     */
    private static ReaderApplication instance;

    /** When the app started, in AnalyticsCore.currentTime() units (seconds). */
    public int launchTime;

    public static ReaderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The launch time is read first, before the setup below takes its time.
        launchTime = AnalyticsCore.currentTime();
        // This must come first: the analytics setup below reads AppConfig.rssInfo.
        AppConfig.load(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ReaderInfo readerInfo = new ReaderInfo(this);
        // At app level there is no story, page or value, so those go in as null. "android" is the
        // SDK name.
        AnalyticsReporter.getInstance().init(this, AppConfig.rssInfo.getZenithPublisherId(), readerInfo.getMemberId(),
                readerInfo.getAppCode(), null, null, null, "android");
    }

    /** The catalogue the store shows: the list IssueController holds. */
    public ArrayList<Issue> getIssues() {
        return IssueController.getInstance(this).getIssues();
    }

    /** @return the voucher page of the publication settings, or null */
    public voucher_redemption getVoucherRedemption() {
        return AppConfig.rssInfo.getVoucherRedemption();
    }

    /** @return the account page of the publication settings, or null */
    public account_management getAccountManagement() {
        return AppConfig.rssInfo.getAccountManagement();
    }
}
