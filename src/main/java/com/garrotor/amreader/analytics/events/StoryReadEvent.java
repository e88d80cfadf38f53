/*
 * StoryRead payload; toJson writes the ints always, nests story and data as objects when they are
 * set, and leaves out a null type.
 */
package com.garrotor.amreader.analytics.events;

import com.garrotor.amreader.analytics.model.AnalyticsParams;
import com.garrotor.amreader.analytics.model.StoryInfo;

public class StoryReadEvent extends EventType {
  public int storyId;
  public int issueId;
  public int pageIndex;
  public StoryInfo story;
  public AnalyticsParams data;
  public int timeSpent;
  public String type;
}
