package com.garrotor.android.core.readerView;

import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Section;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryDataDisplay;

public class StoryFactory {

    /**
     * The issue's story that the page shows, with its issue id set. A page that shows no story of
     * the issue (an ad) gets an empty story of the issue under the page's story id.
     */
    public static Story createStory(Issue issue, StoryDataDisplay display) {
        for (Section section : issue.getSections()) {
            for (Story story : section.getStories()) {
                // The first match wins. A duplicate id in a later section is never returned.
                if (story.getId().equals(display.getStoryId())) {
                    story.setIssueId(issue.getIdentifier());
                    return story;
                }
            }
        }
        // Reached for ad pages and for any id the issue lacks. The caller always gets a story,
        // never null.
        Story story = new Story();
        story.setIssueId(issue.getIdentifier());
        story.setId(display.getStoryId());
        return story;
    }
}
