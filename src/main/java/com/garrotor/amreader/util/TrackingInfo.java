package com.garrotor.amreader.util;

import android.app.Activity;
import android.os.Build;

import com.garrotor.android.core.model.UserInfo;
import com.garrotor.android.core.user.UserManager;

/** The user and device details sent with reader analytics events. */
public class TrackingInfo {
    private final UserManager userManager;

    public TrackingInfo(Activity activity) {
        userManager = new UserManager(activity);
    }

    /** @return the signed-in user's id, or "" */
    public String getUserInfo() {
        UserInfo user = userManager.getUserInfo();
        // Empty rather than null when signed out, unlike ReaderInfo.getMemberId.
        return user == null ? "" : user.getUserId();
    }

    public String getDeviceInfo() {
        // Formatted as "<manufacturer> <model>, Android <release>".
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }
}
