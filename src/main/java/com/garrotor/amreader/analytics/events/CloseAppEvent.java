/*
 * CloseApp payload; EventType.toJson writes its fields and skips a null orientation or version.
 */
package com.garrotor.amreader.analytics.events;

public class CloseAppEvent extends EventType {
  public int duration;
  public String orientation;
  public String version;
}
