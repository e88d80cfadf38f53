package com.garrotor.android.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user's token; null when nobody is signed in. */
public class SharedPrefsHelper {
    private static final String USER_TOKEN = "user_token";

    private final SharedPreferences prefs;

    public SharedPrefsHelper(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public String getUserToken() {
        return prefs.getString(USER_TOKEN, null);
    }

    /** A null token signs the user out. */
    public void setUserToken(String token) {
        // apply() writes to disk in the background, but a getUserToken right after already sees
        // the new value. A null value removes the key.
        prefs.edit().putString(USER_TOKEN, token).apply();
    }
}
