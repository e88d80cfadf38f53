/*
 * OpenApp payload; toJson always writes isNewInstall, a primitive, and writes version only when
 * non-null.
 */
package com.garrotor.amreader.analytics.events;

public class OpenAppEvent extends EventType {
  public String version;
  public boolean isNewInstall;
}
