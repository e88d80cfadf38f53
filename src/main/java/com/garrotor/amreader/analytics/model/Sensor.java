package com.garrotor.amreader.analytics.model;

/**
 * A sensor the device has.
 */
public class Sensor {
  /**
   * Written once per sensor into the sensors array of DeviceInfo, and a null name is left out.
   */
  public String name;
  public int type;
}
