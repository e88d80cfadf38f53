/*
 * Four request methods build a path and pass it, with their ServiceAction and the Gson target
 * class, to request(). That method fetches and parses on a new thread and posts one
 * ServiceResponse to the main looper. The issue id travels along only so the listener can match
 * the answer to its issue.
 */
package com.garrotor.android.core.serviceAPI;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garrotor.android.core.model.AdList;
import com.garrotor.android.core.model.Entitlement;
import com.garrotor.android.core.model.IssueDetail;
import com.garrotor.android.core.model.IssueList;
import com.garrotor.android.core.prefs.SharedPrefsHelper;
import com.garrotor.android.core.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the content service at AppConfig.apiUrl. Each request runs on its own thread and ends
 * in exactly one onServiceResponse on the main thread: Success with the parsed body, Failed for an
 * HTTP error, an unreadable body or a server that cannot be reached while the device is online,
 * NoInternetConnection when the device has no network.
 */
public class DownloadService {

    private final Context context;
    private final ServiceListener listener;
    /**
     * Bound to the main looper, so responses reach the listener on the UI thread whichever thread
     * made the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadService(Context context, ServiceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestIssueList() {
        request(ServiceAction.ActionGetListIssue, null, "/issues", IssueList.class);
    }

    public void requestIssue(String issueId) {
        request(ServiceAction.ActionGetIssue, issueId, "/issues/" + issueId, IssueDetail.class);
    }

    public void requestAds(String issueId) {
        request(ServiceAction.ActionGetAds, issueId, "/issues/" + issueId + "/ads", AdList.class);
    }

    /**
     * Asks for the issues the signed-in user owns; a user without a token owns none.
     */
    public void requestEntitlements() {
        String token = new SharedPrefsHelper(context).getUserToken();
        // A missing token is sent as an empty value; Uri.encode escapes the token for the query
        // string.
        request(ServiceAction.ActionGetEntitlements, null,
                "/entitlements?token=" + Uri.encode(token == null ? "" : token), Entitlement.class);
    }

    private void request(final ServiceAction action, final String issueId, final String path, final Class<?> type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as Failed, so any path that does not reach Success, such as a code of 400
                // or more or an empty body, reports Failed.
                DownloadStatus status = DownloadStatus.Failed;
                Object data = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(AppConfig.apiUrl + path).openConnection();
                    // 30 s to connect and 60 s to read; a timeout raises an IOException, which is
                    // handled below.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(60000);
                    if (connection.getResponseCode() < 400) {
                        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                            data = new Gson().fromJson(reader, type);
                        }
                        // Gson gives null for an empty body, which keeps the Failed status.
                        if (data != null) {
                            status = DownloadStatus.Success;
                        }
                    }
                } catch (JsonParseException e) {
                    // A body that is not valid JSON for the target type lands here, and data stays
                    // null.
                    status = DownloadStatus.Failed;
                } catch (IOException e) {
                    // A connection error counts as NoInternetConnection only when the device
                    // reports no network at all.
                    status = AppUtils.isNetworkAvailable(context) ? DownloadStatus.Failed : DownloadStatus.NoInternetConnection;
                } finally {
                    if (connection != null) {
                        // Runs on every path, failures included, to release the connection.
                        connection.disconnect();
                    }
                }
                // Built on the worker thread and held in a final local so the posted runnable can
                // read it.
                final ServiceResponse response = new ServiceResponse(action, status, data, issueId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onServiceResponse(response);
                    }
                });
            }
        }).start();
    }
}
