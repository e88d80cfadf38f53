/*
 * Converts a publication's id, name and category ids to and from JSON under the keys "id", "name"
 * and "categories". toJson writes every field, with the ids as a JSON array. fromJson reads
 * leniently and returns null when parsing throws or the id comes out empty, so callers must check
 * for null.
 */
package com.garrotor.amreader.analytics.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Publication {
  private static String ID_KEY = "id";
  private static String NAME_KEY = "name";
  private static String CATEGORIES_KEY = "categories";

  public String id;
  public String name;
  /**
   * Filled only by fromJson; the empty default makes toJson write an empty array.
   */
  private List<Integer> categoryIds = new ArrayList<>();

  public Publication() {
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put(ID_KEY, id);
      json.put(NAME_KEY, name);
      json.put(CATEGORIES_KEY, new JSONArray(categoryIds));
    } catch (JSONException e) {
      Log.w("AMAnalytics", "Got exception converting an Event to JSON", e);
    }

    return json;
  }

  public static Publication fromJson(JSONObject json) {
    Publication publication = null;
    List<Integer> tempCategories = new ArrayList<>();
    try {
      publication = new Publication();
      publication.id = json.optString(ID_KEY);
      publication.name = json.optString(NAME_KEY);
      // A publication without "categories" keeps no category ids.
      JSONArray categories = json.optJSONArray(CATEGORIES_KEY);
      if (categories != null) {
        for (int i = 0; i < categories.length(); i++) {
          // Each element is turned into a string and then parsed, so 7 and "7" both give 7, while
          // 7.5 throws and the catch rejects the whole publication.
          tempCategories.add(Integer.parseInt(categories.get(i).toString()));
        }
      }

      publication.categoryIds = tempCategories;
    } catch (Exception e) {
      Log.w("AMAnalytics", "Got exception converting JSON to an Event", e);
      publication = null;
    }
    // Only return valid Events
    if (publication == null || publication.id == null || publication.id.length() <= 0) {
      return null;
    }
    return publication;
  }
}
