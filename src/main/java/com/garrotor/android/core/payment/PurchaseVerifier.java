package com.garrotor.android.core.payment;

import android.content.Context;

import com.garrotor.android.core.model.IssueList;
import com.garrotor.android.core.serviceAPI.DownloadStatus;

/**
 * Store billing is not available on these devices: the verifier reports it unsupported, prices
 * stay as the catalogue gives them and a purchase never succeeds.
 */
public class PurchaseVerifier {
    private final PaymentManager.PaymentManagerListener listener;

    public PurchaseVerifier(Context context, PaymentManager.PaymentManagerListener listener) {
        this.listener = listener;
    }

    public boolean isSupported() {
        return false;
    }

    public void requestPrices(IssueList issues) {
        // Answers at once, on the caller's thread, with the same issues and Failed. No price is
        // filled in.
        listener.onPaymentResult(issues, PaymentAction.ACTION_GET_PRICE_ITEM, DownloadStatus.Failed);
    }

    /** Answers with the issue id, unpaid. */
    public void purchase(String issueId) {
        // Like requestPrices, the listener runs before this method returns.
        listener.onPaymentResult(issueId, PaymentAction.ACTION_PURCHASE_ITEM, DownloadStatus.Failed);
    }
}
