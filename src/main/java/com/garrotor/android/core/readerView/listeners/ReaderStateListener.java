package com.garrotor.android.core.readerView.listeners;

/** Told when the text reader has moved to the page it was asked for. */
public interface ReaderStateListener {
    /**
     * Takes no arguments; the new page is not passed along.
     */
    void onStateChanged();
}
