/*
 * Wraps the "reader_settings" preferences file. Every getter falls back to a default when its key
 * was never written, and every setter saves with apply(), which updates memory at once and disk in
 * the background.
 */
package com.garrotor.android.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** Reader preferences: font size in sp (14 by default), day (0) or night (1) mode, and the last read place. */
public class ReaderSettings {
    private final SharedPreferences prefs;

    public ReaderSettings(Context context) {
        prefs = context.getSharedPreferences("reader_settings", Context.MODE_PRIVATE);
    }

    public int getFontSize() {
        return prefs.getInt("font_size", 14);
    }

    public void setFontSize(int fontSize) {
        prefs.edit().putInt("font_size", fontSize).apply();
    }

    public int getLightDarkMode() {
        return prefs.getInt("day_night_mode", 0);
    }

    /**
     * Returns the same stored value as getLightDarkMode under a second name.
     */
    public int getDayNightMode() {
        return getLightDarkMode();
    }

    public void setLightDarkMode(int mode) {
        prefs.edit().putInt("day_night_mode", mode).apply();
    }

    /** "" when nothing was read yet. */
    public String getLastReadIssueId() {
        return prefs.getString("last_read_issue", "");
    }

    public int getLastReadMode() {
        return prefs.getInt("last_read_mode", 0);
    }

    public int getLastReadPage() {
        return prefs.getInt("last_read_page", 0);
    }

    public void saveLastRead(String issueId, int mode, int page) {
        // One editor writes issue, mode and page, so the three values change in a single commit.
        prefs.edit().putString("last_read_issue", issueId).putInt("last_read_mode", mode)
                .putInt("last_read_page", page).apply();
    }
}
