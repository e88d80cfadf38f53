/*
 * Keeps the signed-in user's profile in the "user" preferences and the session token through
 * SharedPrefsHelper; signing in fills both and signing out clears both. Both network calls go
 * through post(), which sends a URL-encoded form to AppConfig.apiUrl on a new thread and hands the
 * parsed JSON, or null on any failure, to a main-thread callback that reduces it to a yes/no
 * result.
 */
package com.garrotor.android.core.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garrotor.android.core.model.UserInfo;
import com.garrotor.android.core.prefs.SharedPrefsHelper;
import com.garrotor.android.core.serviceAPI.AppConfig;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The signed-in user, kept on the device. Signing in and changing the password are posted to the
 * content server off the main thread; the result comes back on the main thread.
 */
public class UserManager {
    private static final String TAG = UserManager.class.getSimpleName();

    public interface ResultListener {
        void onResult(boolean success);
    }

    private interface JsonListener {
        void onJson(JSONObject json);
    }

    private final Context context;
    private final SharedPreferences prefs;

    public UserManager(Context context) {
        // The application context is kept because it is used later from background callbacks and
        // outlives any single screen.
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** @return the signed-in user, or null when nobody is signed in */
    public UserInfo getUserInfo() {
        // A stored email marks a signed-in user; the other fields fall back to "".
        String email = prefs.getString("email", null);
        return email == null ? null : new UserInfo(prefs.getString("user_id", ""), email,
                prefs.getString("first_name", ""), prefs.getString("last_name", ""));
    }

    public void saveUserInfo(UserInfo user) {
        prefs.edit().putString("user_id", user.getUserId()).putString("email", user.getEmail())
                .putString("first_name", user.getFirstName()).putString("last_name", user.getLastName())
                .apply();
    }

    public void signOut() {
        // The token lives in a separate preferences file, so it is cleared there as well.
        prefs.edit().clear().apply();
        new SharedPrefsHelper(context).setUserToken(null);
    }

    /** POST /signin; on success the user and the token are stored. */
    public void signIn(String email, String password, final ResultListener listener) {
        post("/signin", "email=" + encode(email) + "&password=" + encode(password), new JsonListener() {
            @Override
            public void onJson(JSONObject json) {
                if (json != null) {
                    // The name is trimmed and split at its first space: "Ana Maria Silva" gives
                    // first "Ana" and last "Maria Silva", and "Cher" gives "Cher" and "". A
                    // missing name gives "" for both.
                    String name = json.optString("name").trim();
                    int space = name.indexOf(' ');
                    saveUserInfo(new UserInfo(json.optString("user_id"), json.optString("email"),
                            space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1)));
                    // optString returns "" when the answer has no token.
                    new SharedPrefsHelper(context).setUserToken(json.optString("token"));
                }
                // Any parsed 200 answer counts as success; none of its fields is checked.
                listener.onResult(json != null);
            }
        });
    }

    /** POST /password with the stored token. */
    public void changePassword(String oldPassword, String newPassword, final ResultListener listener) {
        // With nobody signed in the token is null, and encode sends it as an empty value.
        String token = new SharedPrefsHelper(context).getUserToken();
        post("/password", "token=" + encode(token) + "&old_password=" + encode(oldPassword)
                + "&new_password=" + encode(newPassword), new JsonListener() {
            @Override
            public void onJson(JSONObject json) {
                // Unlike sign-in, success here needs a "status" of "ok" in the answer.
                listener.onResult(json != null && "ok".equals(json.optString("status")));
            }
        });
    }

    private static String encode(String value) {
        try {
            // Null becomes "", so every form field is present even when it is empty.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** Posts a form; hands the JSON answer of a 200, or null, to the main thread. */
    private void post(final String path, final String form, final JsonListener listener) {
        // Created on the calling thread but bound to the main looper, so the callback lands on the
        // UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.apiUrl + path).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.getOutputStream().write(form.getBytes("UTF-8"));
                    // Reading the response code sends the request; only 200 yields JSON, and any
                    // other code leaves json null.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The \A delimiter makes Scanner return the whole body as one token.
                        json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Network errors, a body that is not a JSON object and an empty body all end
                    // here, leaving json null.
                    Log.e(TAG, "POST " + path + " failed", e);
                }
                final JSONObject result = json;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onJson(result);
                    }
                });
            }
        }).start();
    }
}
