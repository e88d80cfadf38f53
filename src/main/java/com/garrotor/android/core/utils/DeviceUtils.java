package com.garrotor.android.core.utils;

/** The device checks of AppUtils under the name the issue screen uses. */
public class DeviceUtils extends AppUtils {
}
