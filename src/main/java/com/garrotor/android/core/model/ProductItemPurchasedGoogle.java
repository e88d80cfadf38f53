package com.garrotor.android.core.model;

/**
 * An item bought on Google Play, as reported to IssueController's purchase listeners. Billing is not available here, so nothing fills it.
 */
public class ProductItemPurchasedGoogle {
}
