package com.garrotor.amreader.analytics.model;

import android.util.Log;

import com.garrotor.amreader.analytics.events.EventType;
import com.garrotor.android.core.model.Categories;
import com.garrotor.android.core.model.Issue;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Batch of analytics data sent as one JSON object; null lists are left out of the output rather
 * than written as empty arrays.
 */
public class EventPayload {

  /**
   * List of sessions
   */
  public List<Session> sessions;

  /**
   * List of categories
   */
  public List<Categories> categories;

  /**
   * List of issues
   */
  public List<Object> issues;

  /**
   * List of publications
   */
  public List<Publication> publications;

  /**
   * List of publishers
   */
  public List<Publisher> publishers;

  /**
   * List of device sensor values
   */
  public List<Sensor> sensors;

  /**
   * List of recorded actions
   */
  public List<EventType> actions;

  /**
   * The device
   */
  public DeviceInfo device;

  public String deviceId;

  public String osVersion;

  /**
   * The current session if it exists
   */
  public Session currentSession;

  public EventPayload() {
  }

  /**
   * Serializes the event to JSON
   */
  public JSONObject toJson() {
    // Return the JSONObject
    JSONObject eventJson = new JSONObject();

    try {
      // New Session if exists
      if (sessions != null) {
        eventJson.put("sessions", sessionsToJson(sessions));
      }

      //new Categories if exists
      if (categories != null) {
        eventJson.put("categories", categoriesToJson(categories));
      }

      //new Issues if exists
      if (issues != null) {
        eventJson.put("issues", issuesToJson(issues));
      }

      //device is required
      eventJson.put("device", device.toJson(sensors, deviceId, osVersion));

      //actions if exists
      if (actions != null) {
        // An empty action list is omitted just like a null one.
        if (actions.size() > 0) {
          eventJson.put("actions", actionsToJson(actions));
        }
      }

      //new Publishers if exists
      if (publishers != null) {
        eventJson.put("publishers", publishersToJson(publishers));
      }

      //new Publications if exists
      if (publications != null) {
        eventJson.put("publications", publicationsToJson(publications));
      }
    } catch (JSONException e) {
      Log.w("AMAnalytics", "Got exception converting an Event to JSON", e);
    }

    return eventJson;
  }


  public static JSONArray publishersToJson(List<Publisher> publishers) {
    JSONArray array = new JSONArray();
    for (Publisher p : publishers) {
      array.put(p.toJson());
    }
    return array;
  }

  public static JSONArray publicationsToJson(List<Publication> publications) {
    JSONArray array = new JSONArray();
    for (Publication p : publications) {
      array.put(p.toJson());
    }
    return array;
  }

  public static JSONArray sessionsToJson(List<Session> sessions) {
    JSONArray array = new JSONArray();
    for (Session session : sessions) {
      array.put(session.toJson());
    }
    return array;
  }

  /**
   * Groups the actions by event name, each name mapping to an array of its serialized actions.
   */
  public static JSONObject actionsToJson(List<EventType> actions) {

    // Actions sharing an eventName are grouped in one array in list order; e.g. two PageView
    // actions and one Click give {"PageView":[a,b],"Click":[c]}. Key order in the result is not
    // defined.
    HashMap<String, JSONArray> map = new HashMap<String, JSONArray>(0);

    for (EventType action : actions) {
      JSONArray action_array = map.get(action.eventName);

      if (action_array != null) {
        action_array.put(action.toJson(false));
      } else {

        JSONArray array = new JSONArray();
        array.put(action.toJson(false));
        map.put(action.eventName, array);

      }
    }

    return new JSONObject(map);
  }

  /**
   * Returns an empty array whatever the list holds, so "issues" is always written as [].
   */
  public static JSONArray issuesToJson(List<?> issues) {
    JSONArray array = new JSONArray();
    for (Object item : issues) {
      if (item instanceof Issue) {
      }
    }
    return array;
  }

  /**
   * Also always returns an empty array.
   */
  public static JSONArray categoriesToJson(List<Categories> categories) {
    JSONArray array = new JSONArray();
    for (Categories category : categories) {
    }
    return array;
  }
}
