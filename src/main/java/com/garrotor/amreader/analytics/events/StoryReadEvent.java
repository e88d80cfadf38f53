package com.garrotor.amreader.analytics.events;

import com.garrotor.amreader.analytics.model.AnalyticsParams;
import com.garrotor.amreader.analytics.model.Story2;

public class StoryReadEvent extends EventType {
  public int storyId;
  public int issueId;
  public int pageIndex;
  public Story2 story;
  public AnalyticsParams data;
  public int timeSpent;
  public String type;
}
