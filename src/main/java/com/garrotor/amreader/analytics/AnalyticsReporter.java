/*
 * Builds typed analytics event objects from app callbacks and hands each one to the shared
 * AnalyticsCore singleton. One reporter instance is created lazily through a holder class; init
 * forwards the identifiers to the core and records the screen orientation and context. Each track
 * method stamps its event with the event name, the current time and the core's current session id,
 * converts string arguments to integers where the event needs them, then calls core.trackEvent.
 * Any exception along the way, such as a non-numeric string, is logged and that event is dropped.
 * flush hands the core's flush to a one-thread pool so it runs off the caller's thread.
 */
package com.garrotor.amreader.analytics;

import android.content.Context;
import android.util.Log;

import com.garrotor.amreader.ReaderApplication;
import com.garrotor.amreader.analytics.events.EventType;
import com.garrotor.amreader.analytics.events.BuyIssueEvent;
import com.garrotor.amreader.analytics.events.ClickEvent;
import com.garrotor.amreader.analytics.events.CloseAppEvent;
import com.garrotor.amreader.analytics.events.DownloadIssueEvent;
import com.garrotor.amreader.analytics.events.OpenAppEvent;
import com.garrotor.amreader.analytics.events.PageReadEvent;
import com.garrotor.amreader.analytics.events.PageViewEvent;
import com.garrotor.amreader.analytics.events.PreviewIssueEvent;
import com.garrotor.amreader.analytics.events.ReadIssueEvent;
import com.garrotor.amreader.analytics.events.SessionEndEvent;
import com.garrotor.amreader.analytics.events.StoryBookmarkEvent;
import com.garrotor.amreader.analytics.events.StoryReadEvent;
import com.garrotor.amreader.analytics.events.StoryShareEvent;
import com.garrotor.amreader.analytics.model.AnalyticsParams;
import com.garrotor.amreader.analytics.model.Purchase;
import com.garrotor.amreader.analytics.model.StoryInfo;
import com.garrotor.android.core.download.PausableThreadPool;
import com.garrotor.android.core.utils.AppUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AnalyticsReporter {

  /**
   * Used both as the log tag and as the prefix of every logged message.
   */
  private static final String TAG = AnalyticsReporter.class.getSimpleName();
  /**
   * Set only by init; trackCloseApp and trackSessionEnd take their own orientation parameter,
   * which shadows this field.
   */
  private String orientation;
  private Context context;
  private long sessionStartTime = 0;
  private long lastActivityTime = 0;
  private AnalyticsCore core;
  private PausableThreadPool executor;

  /**
   * Set by callers. trackReadIssue reports readDuration plus the time elapsed since readStartTime:
   * with readDuration 30, readStartTime 100 and a current time of 160, the event duration is 30 +
   * 60 = 90, in whatever unit AnalyticsCore.currentTime uses.
   */
  public int readStartTime = 0;
  /**
   * Paired with previewDuration and used the same way by trackPreviewIssue.
   */
  public int previewStartTime = 0;

  public int readDuration = 0;
  public int previewDuration = 0;

  AnalyticsReporter() {
    core = AnalyticsCore.getInstance();
    // One worker thread with an unbounded queue, so flush tasks wait their turn instead of running
    // at the same time.
    executor = new PausableThreadPool(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
  }

  /**
   * Holds the lazily created singleton instance.
   */
  private static class SingletonHolder {
    /**
     * The JVM initializes the nested class on the first getInstance call, so the reporter is built
     * once, only when first needed, even if several threads ask at once.
     */
    static final AnalyticsReporter INSTANCE =
        new AnalyticsReporter();
  }

  /**
   * Get Analytics Reporter.
   *
   * @return singleton analytics reporter
   */
  public static AnalyticsReporter getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void init(Context appContext, String publisherId, String userId, String publicationId,
      String storyId, String pageNumber, String value, String publisherSdk) {
    // The core keeps all the identifiers; the reporter stores none of them itself.
    core.init(appContext, publisherId, userId, publicationId, storyId, pageNumber, value,
        publisherSdk);

    // Orientation is read once here, so later rotations do not change this field.
    orientation = AppUtils.isLandscape(appContext) ? "landscape" : "portrait";
    context = appContext;
  }

  public void flush() {
    // The caller returns at once; core.flush runs later on the pool thread.
    executor.execute(core::flush);
  }

  /**
   * Record an open application event
   */
  public void trackOpenApp(String version, boolean isNewInstall) {
    try {
      OpenAppEvent event = new OpenAppEvent();
      event.eventName = EventType.EventName.OpenApp.toString();
      event.version = version;
      event.isNewInstall = isNewInstall;
      // If getting the current session throws, the catch below drops the event before trackEvent
      // is reached.
      event.sessionId = core.getCurrentSession().id;
      event.timestamp = AnalyticsCore.currentTime();
      core.trackEvent(event);
    } catch (Exception e) {
      // Only the exception's string form is appended to the message, so no stack trace is logged.
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record close app event
   */
  public void trackCloseApp(String orientation, String version) {
    try {
      CloseAppEvent event = new CloseAppEvent();
      event.eventName = EventType.EventName.CloseApp.toString();
      // Measures from the application's launchTime rather than from the session start.
      event.duration = AnalyticsCore.currentTime() - ReaderApplication.getInstance().launchTime;
      event.orientation = orientation;
      event.version = version;
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record page view event
   */
  public void trackPageView(String path) {
    try {
      PageViewEvent event = new PageViewEvent();
      event.eventName = EventType.EventName.PageView.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.path = path;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record click event
   */
  public void trackClick(String type, String key, String value,
      AnalyticsParams extras, String page, String category,
      String engagementType) {
    try {
      ClickEvent event = new ClickEvent();
      event.eventName = EventType.EventName.Click.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.type = type;
      event.key = key;
      event.value = value;
      // With null extras the event keeps whatever default ClickEvent gives that field.
      if (extras != null) {
        event.extras = extras;
      }
      // page, category and engagementType must be integer strings; a null or a value like "2a"
      // makes parseInt throw, and the whole click is dropped without being tracked.
      event.page = Integer.parseInt(page);
      event.category = Integer.parseInt(category);
      event.engagementType = Integer.parseInt(engagementType);
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record download issue event
   */

  public void trackDownloadIssue(String storyId, String issueId, String duration,
      String isManualDownload) {
    try {
      DownloadIssueEvent event = new DownloadIssueEvent();
      event.eventName = EventType.EventName.DownloadIssue.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.issueId = Integer.parseInt(issueId);
      event.storyId = Integer.parseInt(storyId);
      event.duration = Integer.parseInt(duration);
      // Unlike the other arguments, this flag is passed on as the raw string.
      event.isManualDownload = isManualDownload;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record read issue event
   */

  public void trackReadIssue(String storyId, String issueId, String mode) {
    try {
      ReadIssueEvent event = new ReadIssueEvent();
      event.eventName = EventType.EventName.ReadIssue.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.issueId = Integer.parseInt(issueId);
      event.storyId = Integer.parseInt(storyId);
      event.mode = Integer.parseInt(mode);
      // Accumulated read time plus the time since the current read began; see readStartTime for a
      // worked example.
      event.duration = readDuration + (AnalyticsCore.currentTime() - readStartTime);
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record preview issue event
   */

  public void trackPreviewIssue(String storyId, String issueId, String view) {
    try {
      PreviewIssueEvent event = new PreviewIssueEvent();
      event.eventName = EventType.EventName.PreviewIssue.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.issueId = Integer.parseInt(issueId);
      event.storyId = Integer.parseInt(storyId);
      event.view = Integer.parseInt(view);
      // Same sum as in trackReadIssue, using the preview counters.
      event.duration = previewDuration + (AnalyticsCore.currentTime() - previewStartTime);
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record read page event
   */

  public void trackPageRead(String storyId, String issueId, String pageIndex,
      AnalyticsParams data, String pageTitle, int timeSpent,
      String type) {
    try {
      PageReadEvent event = new PageReadEvent();
      event.eventName = EventType.EventName.PageRead.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.storyId = Integer.parseInt(storyId);
      event.issueId = Integer.parseInt(issueId);
      event.pageIndex = Integer.parseInt(pageIndex);
      event.pageTitle = pageTitle;
      event.data = data;
      // timeSpent arrives as an int and is passed on unchanged, while the ids are parsed from
      // strings.
      event.timeSpent = timeSpent;
      event.type = type;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record story read event
   */

  public void trackStoryRead(String storyId, String issueId, String pageIndex, StoryInfo story,
      AnalyticsParams data, int timeSpent, String type) {
    try {
      StoryReadEvent event = new StoryReadEvent();
      event.eventName = EventType.EventName.StoryRead.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.storyId = Integer.parseInt(storyId);
      event.issueId = Integer.parseInt(issueId);
      event.pageIndex = Integer.parseInt(pageIndex);
      event.story = story;
      event.data = data;
      event.timeSpent = timeSpent;
      event.type = type;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record buy issue event
   */

  public void trackBuyIssue(String duration, String pageIndex, String buttonIndex,
      Purchase purchase) {
    try {
      BuyIssueEvent event = new BuyIssueEvent();
      event.eventName = EventType.EventName.BuyIssue.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      // All three numeric arguments must parse, or the purchase event is dropped; the Purchase
      // object is attached as given.
      event.duration = Integer.parseInt(duration);
      event.pageIndex = Integer.parseInt(pageIndex);
      event.buttonIndex = Integer.parseInt(buttonIndex);
      event.purchase = purchase;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record story bookmark event
   */

  public void trackStoryBookmark(String storyId, String issueId, String pageIndex, StoryInfo story) {
    try {
      StoryBookmarkEvent event = new StoryBookmarkEvent();
      event.eventName = EventType.EventName.StoryBookmark.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.storyId = Integer.parseInt(storyId);
      event.issueId = Integer.parseInt(issueId);
      event.pageIndex = Integer.parseInt(pageIndex);
      event.story = story;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  /**
   * Record story share event
   */

  public void trackStoryShare(String storyId, String issueId, String pageIndex, StoryInfo story) {
    try {
      StoryShareEvent event = new StoryShareEvent();
      event.eventName = EventType.EventName.StoryShare.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.storyId = Integer.parseInt(storyId);
      event.issueId = Integer.parseInt(issueId);
      event.pageIndex = Integer.parseInt(pageIndex);
      event.story = story;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }

  public void trackSessionEnd(String orientation) {
    try {
      SessionEndEvent event = new SessionEndEvent();
      event.eventName = EventType.EventName.SessionEnd.toString();
      event.timestamp = AnalyticsCore.currentTime();
      event.sessionId = core.getCurrentSession().id;
      event.orientation = orientation;
      core.trackEvent(event);
    } catch (Exception e) {
      Log.e(TAG, TAG + e);
    }
  }


  public String getSessionId() {
    // Reads the core's sessionId field directly and falls back to an empty string when core is
    // null.
    return core != null ? core.sessionId : "";
  }


}
