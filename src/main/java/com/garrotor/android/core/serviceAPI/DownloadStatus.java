package com.garrotor.android.core.serviceAPI;

/**
 * Outcome of a request or a file transfer: NoInternetConnection when the server cannot be reached,
 * Failed when it answers with an error or an unreadable body.
 */
public enum DownloadStatus {
    Success,
    Failed,
    NoInternetConnection
}
