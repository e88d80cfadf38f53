package com.garrotor.amreader.analytics.events;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every analytics event: the name it is grouped under, when it happened (seconds) and the
 * session it belongs to. Subclasses only declare their public fields; toJson writes them all.
 */
public abstract class EventType {

  public enum EventName {
    OpenApp, CloseApp, PageView, Click, DownloadIssue, ReadIssue, PreviewIssue, PageRead, StoryRead,
    BuyIssue, StoryBookmark, StoryShare, SessionEnd,
    // click values sent by the issue cards
    Preview, IssueSubscribe
  }

  public String eventName;
  public int timestamp;
  public String sessionId;

  /**
   * The event's fields as JSON; eventName is written only when withName is true, since a batch
   * already groups its actions by name.
   */
  public JSONObject toJson(boolean withName) {
    JSONObject json = toJson(this);
    if (!withName) {
      json.remove("eventName");
    }
    return json;
  }

  /**
   * Writes the public instance fields of a model object under their names; null fields are left
   * out and other objects are written the same way, nested.
   */
  public static JSONObject toJson(Object model) {
    JSONObject json = new JSONObject();
    // getFields lists inherited public fields too, so eventName, timestamp and sessionId are
    // always included.
    for (Field field : model.getClass().getFields()) {
      try {
        Object value = field.get(model);
        // A null field is skipped rather than written as JSON null, so its key is absent.
        if (value == null || Modifier.isStatic(field.getModifiers())) {
          continue;
        }
        // Anything else is written as a nested object of its own public fields.
        boolean plain = value instanceof String || value instanceof Number || value instanceof Boolean;
        json.put(field.getName(), plain ? value : toJson(value));
      } catch (IllegalAccessException | JSONException e) {
        // Turns the checked reflection and JSON exceptions into unchecked ones, so callers need no
        // throws clause.
        throw new IllegalStateException(e);
      }
    }
    return json;
  }
}
