package com.garrotor.amreader.analytics.model;

/**
 * Ad details attached to page and story reads.
 */
public class AnalyticsParams {
  /**
   * Each field is sent under its own name and is left out when null.
   */
  public String adId;
  public String adInfo;
  public String source;
  public String imageType;
}
