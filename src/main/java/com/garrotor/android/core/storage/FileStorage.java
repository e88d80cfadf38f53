package com.garrotor.android.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrotor.android.core.model.AMFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Download bookkeeping kept in SharedPreferences. Ids saved when downloads stop are added to those
 * not yet resumed, and reading them hands them over once, so a second stop with nothing running
 * does not wipe them.
 */
public class FileStorage {
    private static final String DOWNLOADING = "downloading_issues";
    private static final String DOWNLOADING_PREVIEW = "downloading_preview_issues";
    private final SharedPreferences prefs;

    public FileStorage(Context context) {
        prefs = context.getSharedPreferences("file_storage", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getDownloadingIssues() {
        return take(DOWNLOADING);
    }

    public ArrayList<String> getDownloadingPreviewIssues() {
        return take(DOWNLOADING_PREVIEW);
    }

    public void saveDownloadingIssues(ArrayList<String> ids) {
        add(DOWNLOADING, ids);
    }

    public void saveDownloadingPreviewIssues(ArrayList<String> ids) {
        add(DOWNLOADING_PREVIEW, ids);
    }

    /** Keeps the remote URLs of the files of an issue that failed to download. */
    public void saveFailedFiles(String groupId, ArrayList<AMFile> files) {
        Set<String> urls = new HashSet<>();
        for (AMFile file : files)
            urls.add(file.getRemoteUrl());
        // Replaces the set stored for this group. Duplicate URLs collapse into one, and an empty
        // list stores an empty set.
        prefs.edit().putStringSet("failed_" + groupId, urls).apply();
    }

    public long getLastFetchTime() {
        return prefs.getLong("last_fetch_time", 0);
    }

    public void setLastFetchTime(long time) {
        prefs.edit().putLong("last_fetch_time", time).apply();
    }

    private ArrayList<String> take(String key) {
        // The ids come from a set, so their order is not kept.
        ArrayList<String> ids = new ArrayList<>(prefs.getStringSet(key, new HashSet<String>()));
        // Removed right after reading. A second call returns an empty list until add stores ids
        // again.
        prefs.edit().remove(key).apply();
        return ids;
    }

    private void add(String key, ArrayList<String> ids) {
        // Copied first: the set returned by getStringSet must not be changed in place.
        Set<String> all = new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
        all.addAll(ids);
        prefs.edit().putStringSet(key, all).apply();
    }
}
