/*
 * Sits between the reader pages and the host screen. It implements the pages' ReaderViewListener
 * and forwards gallery, link and tap requests to the host given to setHost, doing nothing with
 * them while no host is set; mail requests need no host and start a chooser from the stored
 * context.
 */
package com.garrotor.android.core.readerView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.serviceAPI.AppConfig;

/**
 * Passes the requests of the text reader's pages on to the host screen; a mail request opens the
 * mail apps itself.
 */
public class ReaderView implements com.garrotor.android.core.readerView.listeners.ReaderViewListener {

    /** The host screen's side. */
    public interface ReaderViewListener {
        void onSinglePageTap();

        void openWebPage(String link);

        void openExternalUrl(String url);

        void openStoryDetail(String folder, String storyId, String sectionName);

        void showStoryDialog(Story story, String issueId, String mediaUrl);
    }

    private final Context context;
    /**
     * Null until setHost is called; each forwarding method checks it before use.
     */
    private ReaderViewListener host;

    public ReaderView(Context context) {
        this.context = context;
    }

    public void setHost(ReaderViewListener host) {
        this.host = host;
    }

    @Override
    public void onSendEmail(String subject, String recipient, String body) {
        // A mailto URI with the recipient as its scheme-specific part; subject and body go in as
        // extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    @Override
    public void onGalleryClick(Story story, String issueId, String url) {
        if (host != null) {
            host.showStoryDialog(story, issueId, url);
        }
    }

    /** A link to a story's address, AppConfig.apiUrl + "/issues/<issueId>/stories/<storyId>", opens the story. */
    @Override
    public void openUrl(String url) {
        String issues = AppConfig.apiUrl + "/issues/";
        // For apiUrl + "/issues/42/stories/7" the rest after the prefix, "42/stories/7", splits
        // into ["42", "7"]; a URL without the prefix gives an empty array.
        String[] story = url.startsWith(issues) ? url.substring(issues.length()).split("/stories/") : new String[0];
        if (host != null) {
            // Only exactly two parts open a story; "42" alone, "42/stories/" (the trailing empty
            // part is dropped) or a path with a second "/stories/" goes to the external handler.
            if (story.length == 2) {
                host.openStoryDetail(story[0], story[1], null);
            } else {
                host.openExternalUrl(url);
            }
        }
    }

    @Override
    public void onSingleTap() {
        if (host != null) {
            host.onSinglePageTap();
        }
    }
}
