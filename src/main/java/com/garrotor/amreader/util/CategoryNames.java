package com.garrotor.amreader.util;

import android.content.Context;

import com.garrotor.amreader.dialogs.CustomDialog;
import com.garrotor.amreader.listeners.IssueOperationListener;
import com.garrotor.amreader.model.StoryItem;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Story;
import com.garrotor.app3063.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The issue names by issue id, the delete confirmation of an issue card, and the story items of
 * the story selection dialog with the bookmark changes a choice makes.
 */
public class CategoryNames {

    /** Filled when the catalogue loads. */
    public static final Map<String, String> names = new HashMap<>();

    /**
     * Asks before the issue leaves the device; an issue still downloading stops downloading first.
     */
    public static void confirmDelete(Context context, final Issue issue, final IssueOperationListener listener,
                                     final IssueController controller, final boolean downloading) {
        new CustomDialog.Builder(context).setTitle(issue.getIssueName())
                .setMessage(context.getString(downloading ? R.string.cancel_download_message : R.string.delete_issue_message))
                .setPositiveButton(context.getString(R.string.card_delete), (dialog, which) -> {
                    // The running transfer is stopped, then the issue is taken off the download
                    // queue. Both happen before the listener is told to delete.
                    if (downloading) {
                        controller.cancelIssue(issue.getIdentifier());
                        controller.dequeueIssue(issue.getIdentifier());
                    }
                    listener.onIssueDeleteRequested(issue);
                    // Sent with success false after every confirmed delete, whether or not the
                    // issue was downloading.
                    listener.onIssueStateChanged(issue, false);
                })
                .setNegativeButton(context.getString(android.R.string.cancel), null)
                .create().show();
    }

    /** With a context each item knows whether its story is bookmarked; without, none is. */
    public static ArrayList<StoryItem> buildItems(ArrayList<Story> stories, Context context) {
        // An empty list gives an empty list; a null one throws in the loop.
        ArrayList<StoryItem> items = new ArrayList<>();
        for (Story story : stories) {
            // One database query per story. The flag then stays fixed in the item.
            items.add(new StoryItem(story, context != null
                    && IssueDatabase.getInstance(context).isBookmarked(story.getIssueId(), story.getStoryId())));
        }
        return items;
    }

    /** The bookmarked items that are not checked: their bookmarks go. */
    public static ArrayList<StoryItem> collectUnchecked(ArrayList<StoryItem> items, List<StoryItem> checked) {
        ArrayList<StoryItem> result = new ArrayList<>();
        for (StoryItem item : items) {
            // contains uses equals, which StoryItem leaves as identity. checked must hold these
            // same item objects, not rebuilt ones.
            if (item.isBookmarked() && !checked.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The checked items that are not bookmarked yet: they get bookmarks. */
    public static ArrayList<StoryItem> collectChecked(ArrayList<StoryItem> items, List<StoryItem> checked) {
        ArrayList<StoryItem> result = new ArrayList<>();
        for (StoryItem item : items) {
            // An item that is both checked and already bookmarked needs no change and is skipped.
            if (!item.isBookmarked() && checked.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
