/*
 * PageView payload whose one field, path, toJson leaves out when null.
 */
package com.garrotor.amreader.analytics.events;

public class PageViewEvent extends EventType {
  public String path;
}
