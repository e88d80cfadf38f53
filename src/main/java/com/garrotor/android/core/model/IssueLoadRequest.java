package com.garrotor.android.core.model;

/**
 * What a reader opens: the issue (or its preview) and where, at a page position (-1 for none) or
 * at a story. loadMode is the read mode the request is for (0 text, 1 PDF); the text reader
 * jumps only for mode 0.
 */
public class IssueLoadRequest {
    private final Issue issue;
    private final boolean preview;
    private final int loadMode;
    private final int position;
    private final Story story;

    /**
     * Immutable once built. Pass -1 as position for no page; loadMode is 0 for text or 1 for PDF.
     */
    public IssueLoadRequest(Issue issue, boolean preview, int loadMode, int position, Story story) {
        this.issue = issue;
        this.preview = preview;
        this.loadMode = loadMode;
        this.position = position;
        this.story = story;
    }

    public Issue getIssue() {
        return issue;
    }

    public boolean isPreview() {
        return preview;
    }

    public int getLoadMode() {
        return loadMode;
    }

    /** The text page index, or the PDF page number (one-based), -1 for none. */
    public int getPosition() {
        return position;
    }

    /**
     * The story to open at, used in place of a page position.
     */
    public Story getStory() {
        return story;
    }
}
