package com.garrotor.android.core.serviceAPI;

import com.garrotor.android.core.model.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's subscription products. Billing is not available here, so the list stays empty and
 * the cards hide their subscribe button.
 */
public class ServiceApiConfig {
    /**
     * Mutable and shared; anything added here is seen by every reader of the list.
     */
    public static List<Subscription> subscriptions = new ArrayList<>();
}
