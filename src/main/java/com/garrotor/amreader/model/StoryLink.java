package com.garrotor.amreader.model;

/** A link from a page to a story: its issue (folder) and its id; the source is not kept. */
public class StoryLink {
    /**
     * folder is the issue id; StoryNavigator looks the issue up by it.
     */
    private final String folder;
    private final String storyId;

    public StoryLink(String folder, String storyId, String source) {
        this.folder = folder;
        this.storyId = storyId;
    }

    public String getFolder() {
        return folder;
    }

    public String getStoryId() {
        return storyId;
    }
}
