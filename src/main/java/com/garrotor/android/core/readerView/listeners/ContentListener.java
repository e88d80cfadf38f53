package com.garrotor.android.core.readerView.listeners;

/** A live story page that loads itself again with the current font size and day/night mode. */
public interface ContentListener {
    /**
     * Nothing is passed in; the page reads the current settings itself.
     */
    void reload();
}
