/*
 * Looks for the linked story in two passes over IssueController: first among the stories of a
 * downloaded issue, then among the catalogue issues, where a match opens the issue dialog. When
 * neither pass matches the folder id, nothing happens. The context is cast both to HomeActivity
 * and to IssueActionListener, so it must be an activity that is both, or the cast throws.
 */
package com.garrotor.amreader.util;

import android.content.Context;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.dialogs.IssueDialog;
import com.garrotor.amreader.fragments.IssueListFragment.IssueActionListener;
import com.garrotor.amreader.model.StoryLink;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.files.IssueController.DownloadState;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Story;

/**
 * Follows a story link: a story of a downloaded issue opens in the reader; otherwise the issue's
 * dialog offers to download it (when it may be downloaded) or to buy it.
 */
public class StoryNavigator {

    public static void open(Context context, StoryLink link) {
        IssueController controller = IssueController.getInstance(context);
        String issueId = link.getFolder();
        // Only a downloaded issue has stories to search; a story id not found there falls through
        // to the dialog.
        if (controller.isDownloaded(issueId)) {
            for (Story story : controller.getStories(issueId)) {
                if (story.getStoryId().equals(link.getStoryId())) {
                    ((HomeActivity) context).openIssue(story, false);
                    return;
                }
            }
        }
        for (Issue issue : controller.getIssues()) {
            if (issueId.equals(issue.getIdentifier())) {
                DownloadState state = controller.getIssueState(issueId, issue.getDigitalPrice());
                Story story = new Story();
                story.setIssueId(issueId);
                // The download flag is true only for states that are not STATE_BUY_NOW and come
                // before STATE_PURCHASE in the DownloadState order; the new story carries only the
                // issue id.
                new IssueDialog(context, issue.getCoverImageUrl(), issue.getIssueName(), "",
                        state != DownloadState.STATE_BUY_NOW && state.compareTo(DownloadState.STATE_PURCHASE) < 0,
                        (IssueActionListener) context, story).show();
                return;
            }
        }
    }
}
