package com.garrotor.android.core.readerView.listeners;

import com.garrotor.android.core.model.Story;

/**
 * What a reader page asks of its host: a mail, a story's gallery, a link, or a tap on the page.
 */
public interface ReaderViewListener {
    void onSendEmail(String subject, String recipient, String body);

    /** url is the page's whole "amreader:media/gallery:" request. */
    void onGalleryClick(Story story, String issueId, String url);

    /**
     * ReaderView opens links to the content server's stories as stories and sends anything else to
     * the host as external.
     */
    void openUrl(String url);

    void onSingleTap();
}
