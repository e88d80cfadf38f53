/*
 * Converts a publisher's id and name to and from JSON. fromJson returns null when the id is
 * missing or empty, so callers must check for null.
 */
package com.garrotor.amreader.analytics.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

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
    Publisher publisher = null;
    try {
      publisher = new Publisher();
      publisher.id = json.optString("id");
      publisher.name = json.optString("name");
    } catch (Exception e) {
      Log.w("AMAnalytics", "Got exception converting JSON to an Event", e);
      publisher = null;
    }
    // Only return valid Events
    if (publisher == null || publisher.id == null || publisher.id.length() <= 0) {
      return null;
    }
    return publisher;
  }
}
