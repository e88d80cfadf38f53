package com.garrotor.android.core.payment;

import com.garrotor.android.core.serviceAPI.DownloadStatus;

public class PaymentManager {
    /** Receives the result of every payment request. */
    public interface PaymentManagerListener {
        /**
         * result is the price request's IssueList or the purchased issue's id.
         */
        void onPaymentResult(Object result, PaymentAction which, DownloadStatus status);
    }
}
