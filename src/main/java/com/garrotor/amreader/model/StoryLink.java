package com.garrotor.amreader.model;

/** A link from a page to a story: its issue (folder), its id and where story data comes from. */
public class StoryLink {
    private final String folder;
    private final String storyId;
    private final String source;

    public StoryLink(String folder, String storyId, String source) {
        this.folder = folder;
        this.storyId = storyId;
        this.source = source;
    }

    public String getFolder() {
        return folder;
    }

    public String getStoryId() {
        return storyId;
    }
}
