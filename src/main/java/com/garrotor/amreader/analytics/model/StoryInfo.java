package com.garrotor.amreader.analytics.model;

/**
 * The story a story event is about.
 */
public class StoryInfo {
  /**
   * Nested inside story events as their story object.
   */
  public int storyId;
  public String storyTitle;
}
