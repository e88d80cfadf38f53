package com.garrotor.amreader.analytics.model;

/**
 * Purchase details of a BuyIssue event; no purchase completes in this app, so callers pass null.
 */
public class Purchase {
}
