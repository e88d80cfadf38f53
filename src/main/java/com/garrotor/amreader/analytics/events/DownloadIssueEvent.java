/*
 * DownloadIssue payload; isManualDownload is a String, so toJson leaves it out when null.
 */
package com.garrotor.amreader.analytics.events;

public class DownloadIssueEvent extends EventType {
  public int issueId;
  public int storyId;
  public int duration;
  public String isManualDownload;
}
