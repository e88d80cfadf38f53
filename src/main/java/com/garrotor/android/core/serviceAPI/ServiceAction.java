/*
 * Tells a listener which DownloadService request a ServiceResponse answers.
 */
package com.garrotor.android.core.serviceAPI;

public enum ServiceAction {
    ActionGetListIssue,
    ActionGetIssue,
    ActionGetAds,
    ActionGetEntitlements
}
