/*
 * SessionEnd payload; toJson adds orientation beside the base fields when it is non-null.
 */
package com.garrotor.amreader.analytics.events;

public class SessionEndEvent extends EventType {
  public String orientation;
}
