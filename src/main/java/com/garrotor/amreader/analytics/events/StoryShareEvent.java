/*
 * StoryShare payload; toJson nests a non-null story as its storyId and storyTitle.
 */
package com.garrotor.amreader.analytics.events;

import com.garrotor.amreader.analytics.model.StoryInfo;

public class StoryShareEvent extends EventType {
  public int storyId;
  public int issueId;
  public int pageIndex;
  public StoryInfo story;
}
