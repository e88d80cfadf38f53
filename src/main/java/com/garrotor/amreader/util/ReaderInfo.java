package com.garrotor.amreader.util;

import android.content.Context;

import com.garrotor.android.core.model.UserInfo;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.user.UserManager;

/**
 * Who reads and in which app: the signed-in member's id and the publication's app code.
 */
public class ReaderInfo {
    private final UserManager userManager;

    public ReaderInfo(Context context) {
        userManager = new UserManager(context);
    }

    /** @return the signed-in user's id, or null */
    public String getMemberId() {
        UserInfo user = userManager.getUserInfo();
        // Null when nobody is signed in; TrackingInfo gives "" in that case.
        return user == null ? null : user.getUserId();
    }

    public String getAppCode() {
        // Read from the static AppConfig.rssInfo on each call and not cached here.
        return AppConfig.rssInfo.getZenithPublicationId();
    }
}
