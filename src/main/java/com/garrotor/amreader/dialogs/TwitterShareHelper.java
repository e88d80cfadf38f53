package com.garrotor.amreader.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrotor.amreader.ReaderApplication;
import com.garrotor.amreader.util.CategoryNames;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.app3063.R;

/**
 * Shares a story through Twitter's web intent when the Twitter app is not installed.
 */
public class TwitterShareHelper {

    private final Activity activity;

    public TwitterShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The web intent needs no sign-in or SDK set-up, so there is nothing to prepare.
     */
    public void init() {
    }

    public void shareStory(Story story) {
        // appendQueryParameter percent-encodes the text, so quotes, spaces and ampersands stay
        // inside the parameter.
        Uri tweet = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                .appendQueryParameter("text", tweetText(activity, story)).build();
        // Throws ActivityNotFoundException when no app on the device handles ACTION_VIEW for the
        // URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, tweet));
    }

    /**
     * The share text trimmed for Twitter, used for the app and the web intent alike.
     */
    static String tweetText(Context context, Story story) {
        String storyTitle = story.getTitle();

        // Titles longer than 15 characters are cut, e.g. a 20-character title
        // becomes its first 15 characters plus "...".
        if (storyTitle.length() > 15) {
            storyTitle = storyTitle.substring(0, 15);
            storyTitle += "...";
        }

        String siteName = AppConfig.appName;
        // Keeps only the first two words of the app name, e.g. "Foo Bar Monthly"
        // becomes "Foo Bar".
        if (AppConfig.appName.contains(" ")) {
            siteName = AppConfig.appName.split(" ")[0] + " " + AppConfig.appName.split(" ")[1];
        }

        // The arguments in order are the cut title, the category name for the issue id, the short
        // site name, and the store URL followed by this package name.
        String shareText = String.format(context.getResources().getString(R.string.shareFacebookTwitter),storyTitle,CategoryNames.names.get(story.getIssueId()),siteName,AppConfig.storeUrl + ReaderApplication.getInstance().getApplicationContext().getPackageName());

        // Past 160 characters the quoted site name and category are dropped from
        // the text; this only works when the format string quotes them exactly as
        // " \"name\"".
        if (shareText.length() > 160) {
            // There is no further trimming, so the text can still be longer than 160 characters
            // after the replace.
            shareText = shareText.replace(" \"" + siteName + "\"", "").replace(" \"" + CategoryNames.names.get(story.getIssueId()) + "\"", "");
        }
        return shareText;
    }
}

