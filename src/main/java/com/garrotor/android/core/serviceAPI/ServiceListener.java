package com.garrotor.android.core.serviceAPI;

/**
 * Failed and NoInternetConnection answers arrive here too; check getStatus before using getData.
 */
public interface ServiceListener {
    /**
     * Called once per request, on the main thread.
     */
    void onServiceResponse(ServiceResponse response);
}
