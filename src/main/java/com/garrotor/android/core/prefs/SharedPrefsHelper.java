package com.garrotor.android.core.prefs;

import android.content.Context;

/** The signed-in user's token; null when nobody is signed in. */
public class SharedPrefsHelper {
    private static final String PREFS = "user_prefs";
    private static final String USER_TOKEN = "user_token";

    public static String getUserToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(USER_TOKEN, null);
    }

    /** A null token signs the user out. */
    public static void setUserToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(USER_TOKEN, token).apply();
    }
}
