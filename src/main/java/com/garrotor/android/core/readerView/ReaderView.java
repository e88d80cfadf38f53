package com.garrotor.android.core.readerView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrotor.android.core.model.Story;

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
    private ReaderViewListener host;

    public ReaderView(Context context) {
        this.context = context;
    }

    public void setHost(ReaderViewListener host) {
        this.host = host;
    }

    @Override
    public void onSendEmail(String subject, String recipient, String body) {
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

    @Override
    public void openUrl(String url) {
        if (host != null) {
            host.openExternalUrl(url);
        }
    }

    @Override
    public void onSingleTap() {
        if (host != null) {
            host.onSinglePageTap();
        }
    }
}
