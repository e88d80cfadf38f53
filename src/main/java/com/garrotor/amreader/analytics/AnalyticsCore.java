/*
 * One instance for the whole process holds a session, created with a random id and a start time,
 * plus a queue of events. init fills in the payload's publisher, publication, device id and sensor
 * list, and must run before a flush for those to be sent. trackEvent adds to the queue under the
 * instance lock. flush takes a snapshot of the queue, posts it, and on failure puts the batch back
 * at the front.
 */
package com.garrotor.amreader.analytics;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.garrotor.amreader.analytics.events.EventType;
import com.garrotor.amreader.analytics.model.DeviceInfo;
import com.garrotor.amreader.analytics.model.EventPayload;
import com.garrotor.amreader.analytics.model.Publication;
import com.garrotor.amreader.analytics.model.Publisher;
import com.garrotor.amreader.analytics.model.Sensor;
import com.garrotor.amreader.analytics.model.Session;
import com.garrotor.android.core.serviceAPI.AppConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the session and the queued events and uploads them as one EventPayload to
 * AppConfig.analyticsUrl; a batch the collector does not accept stays queued for the next flush.
 */
public class AnalyticsCore {

  private static final String TAG = AnalyticsCore.class.getSimpleName();
  private static final AnalyticsCore INSTANCE = new AnalyticsCore();

  private final Session session = new Session();
  /**
   * A new random id for each process, copied into the session by the constructor.
   */
  public final String sessionId = UUID.randomUUID().toString();
  private final List<EventType> events = new ArrayList<>();
  private final EventPayload payload = new EventPayload();

  private AnalyticsCore() {
    session.id = sessionId;
    session.startTime = currentTime();
    // A single-element list: the payload carries this one session.
    payload.sessions = Collections.singletonList(session);
    payload.device = new DeviceInfo();
    payload.osVersion = Build.VERSION.RELEASE;
  }

  public static AnalyticsCore getInstance() {
    return INSTANCE;
  }

  /**
   * Seconds since the epoch, the unit of every timestamp and duration.
   */
  public static int currentTime() {
    // Milliseconds divided down to whole seconds. For example, 1,700,000,000,123 ms becomes
    // 1,700,000,000.
    return (int) (System.currentTimeMillis() / 1000);
  }

  public void init(Context context, String publisherId, String userId, String publicationId,
      String storyId, String pageNumber, String value, String publisherSdk) {
    session.userId = userId;
    session.sdk = publisherSdk;
    Publisher publisher = new Publisher();
    publisher.id = publisherId;
    payload.publishers = Collections.singletonList(publisher);
    Publication publication = new Publication();
    publication.id = publicationId;
    payload.publications = Collections.singletonList(publication);
    payload.deviceId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    // Each init replaces the sensor list instead of adding to it.
    payload.sensors = new ArrayList<>();
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    for (android.hardware.Sensor s : sensorManager.getSensorList(android.hardware.Sensor.TYPE_ALL)) {
      Sensor sensor = new Sensor();
      sensor.name = s.getName();
      sensor.type = s.getType();
      payload.sensors.add(sensor);
    }
  }

  public Session getCurrentSession() {
    return session;
  }

  public synchronized void trackEvent(EventType event) {
    events.add(event);
  }

  /**
   * Uploads the queued events; blocks on the network, so call it off the main thread.
   */
  public void flush() {
    String body;
    List<EventType> batch;
    // The queue is copied and cleared under the lock, so events tracked during the upload wait for
    // the next flush and are not lost.
    synchronized (this) {
      if (events.isEmpty()) {
        return;
      }
      batch = new ArrayList<>(events);
      events.clear();
      payload.actions = batch;
      body = payload.toJson().toString();
    }
    // The network call runs outside the lock, so trackEvent does not wait while the upload is
    // under way.
    if (!post(body)) {
      synchronized (this) {
        // Putting the batch back at index 0 keeps the failed events ahead of any tracked in the
        // meantime, so their order is preserved.
        events.addAll(0, batch);
      }
    }
  }

  private boolean post(String body) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.analyticsUrl).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      OutputStream out = connection.getOutputStream();
      out.write(body.getBytes("UTF-8"));
      out.close();
      int code = connection.getResponseCode();
      connection.disconnect();
      // Any 2xx status counts as accepted: 204 / 100 gives 2. A 302 or 500 leaves the batch
      // queued.
      return code / 100 == 2;
    } catch (IOException e) {
      Log.w(TAG, "analytics upload failed", e);
      return false;
    }
  }
}
