package com.garrotor.android.core.serviceAPI;

/**
 * Outcome of a request or a file transfer: NoInternetConnection when the device has no network (for
 * a file transfer, also when its host cannot be reached), Failed when the server answers with an
 * error or an unreadable body, or a request's server cannot be reached while the device is online.
 */
public enum DownloadStatus {
    /**
     * Only Success comes with a parsed body in a ServiceResponse.
     */
    Success,
    Failed,
    NoInternetConnection
}
