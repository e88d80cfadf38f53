package com.garrotor.amreader.listeners;

import com.garrotor.android.core.model.Issue;

/**
 * What an issue card asks of its list: open, download (or download the preview), buy, subscribe and
 * delete an issue, and report state or data changes.
 */
public interface IssueOperationListener {
    /**
     * isPreview acts on the issue's preview rather than the full issue.
     */
    void openIssue(Issue issue, boolean isPreview);
    void downloadIssue(Issue issue, boolean isPreview);
    void purchaseIssue(Issue issue);
    void subscribeIssue(Issue issue);
    void onIssueDeleteRequested(Issue issue);
    /**
     * CategoryNames.confirmDelete sends success false right after each delete request.
     */
    void onIssueStateChanged(Issue issue, boolean success);
    void onIssueDataChanged(Issue issue);
}
