/*
 * Builds the device part of a batch: the Build manufacturer and model through EventType.toJson,
 * then the caller's device id, OS version and, when a list is given, the sensors.
 */
package com.garrotor.amreader.analytics.model;

import android.os.Build;

import com.garrotor.amreader.analytics.events.EventType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device the batch comes from.
 */
public class DeviceInfo {
  public String manufacturer = Build.MANUFACTURER;
  public String model = Build.MODEL;

  public JSONObject toJson(List<Sensor> sensors, String deviceId, String osVersion)
      throws JSONException {
    // Starts from the reflected public fields, so any public field added to this class is sent as
    // well.
    JSONObject json = EventType.toJson(this);
    // JSONObject.put with a null value removes the key, so a null deviceId or osVersion is simply
    // absent.
    json.put("deviceId", deviceId);
    json.put("osVersion", osVersion);
    // A null list leaves sensors out entirely, while an empty list writes an empty array.
    if (sensors != null) {
      JSONArray array = new JSONArray();
      for (Sensor sensor : sensors) {
        array.put(EventType.toJson(sensor));
      }
      json.put("sensors", array);
    }
    return json;
  }
}
