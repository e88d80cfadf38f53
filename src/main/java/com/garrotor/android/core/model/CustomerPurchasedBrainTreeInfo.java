package com.garrotor.android.core.model;

/**
 * A BrainTree purchase result handed to IssueController's purchase listeners. BrainTree is not part of this build, so nothing fills it.
 */
public class CustomerPurchasedBrainTreeInfo {
}
