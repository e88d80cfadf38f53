/*
 * PreviewIssue payload of four ints, each always written by EventType.toJson.
 */
package com.garrotor.amreader.analytics.events;

public class PreviewIssueEvent extends EventType {
  public int issueId;
  public int storyId;
  public int view;
  public int duration;
}
