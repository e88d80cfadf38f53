package com.garrotor.amreader.analytics.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publisher with id and name only.
 */
public class Publisher {
  public String id;
  public String name;

  public Publisher() {
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("id", id);
      json.put("name", name);
    } catch (JSONException e) {
      Log.w("AMAnalytics", "Got exception converting an Event to JSON", e);
    }

    return json;
  }

  public static Publisher fromJson(JSONObject json) {
    Publisher event = null;
    try {
      event = new Publisher();
      // optString never throws here, so only a null json argument reaches the catch.
      event.id = json.optString("id");
      event.name = json.optString("name");
    } catch (Exception e) {
      Log.w("AMAnalytics", "Got exception converting JSON to an Event", e);
      event = null;
    }
    // Only return valid Events
    if (event == null || event.id == null || event.id.length() <= 0) {
      return null;
    }
    return event;
  }
}
