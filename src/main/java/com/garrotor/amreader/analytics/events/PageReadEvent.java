/*
 * PageRead payload; toJson writes the ints always, and writes pageTitle, type and a nested data
 * object only when they are non-null.
 */
package com.garrotor.amreader.analytics.events;

import com.garrotor.amreader.analytics.model.AnalyticsParams;

public class PageReadEvent extends EventType {
  public int storyId;
  public int issueId;
  public int pageIndex;
  public String pageTitle;
  public AnalyticsParams data;
  public int timeSpent;
  public String type;
}
