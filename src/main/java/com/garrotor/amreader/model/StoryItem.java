package com.garrotor.amreader.model;

import com.garrotor.android.core.model.Story;

/** A story offered in the story selection dialog, with its bookmark state when it was built. */
public class StoryItem {
    private final Story story;
    /**
     * A snapshot taken when the item was built; later bookmark changes do not update it.
     */
    private final boolean bookmarked;

    /**
     * equals is not overridden, so lists match items by identity only.
     */
    public StoryItem(Story story, boolean bookmarked) {
        this.story = story;
        this.bookmarked = bookmarked;
    }

    public Story getStory() {
        return story;
    }

    public String getStoryId() {
        return story.getStoryId();
    }

    /** Stories carry no section name; their title stands in for it. */
    public String getSectionName() {
        return story.getTitle();
    }

    public boolean isBookmarked() {
        return bookmarked;
    }
}
