/*
 * Click payload; toJson writes the ints always, leaves out any null string, and nests extras as
 * its own ad fields when set.
 */
package com.garrotor.amreader.analytics.events;

import com.garrotor.amreader.analytics.model.AnalyticsParams;

public class ClickEvent extends EventType {
  public String type;
  public String key;
  public String value;
  public AnalyticsParams extras;
  public int page;
  public int category;
  public int engagementType;
}
