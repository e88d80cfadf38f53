/*
 * ReadIssue payload of four ints, each always written by EventType.toJson.
 */
package com.garrotor.amreader.analytics.events;

public class ReadIssueEvent extends EventType {
  public int issueId;
  public int storyId;
  public int mode;
  public int duration;
}
