/*
 * Wraps the stories a search matched; the list is stored and returned as given, not copied, so
 * both sides share it.
 */
package com.garrotor.android.core.search;

import com.garrotor.android.core.model.Story;

import java.util.ArrayList;

/** The stored stories that matched a search. */
public class SearchResult {
    private final ArrayList<Story> stories;

    public SearchResult(ArrayList<Story> stories) {
        this.stories = stories;
    }

    public ArrayList<Story> getStories() {
        return stories;
    }
}
