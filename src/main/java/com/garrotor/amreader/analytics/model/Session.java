package com.garrotor.amreader.analytics.model;

import com.garrotor.amreader.analytics.events.EventType;

import org.json.JSONObject;

/**
 * One run of the app; every event carries its id.
 */
public class Session {
  public String id;
  public int startTime;
  public String userId;
  public String sdk;

  /**
   * Uses the same name-by-name writing as events, so a null userId or sdk is left out.
   */
  public JSONObject toJson() {
    return EventType.toJson(this);
  }
}
