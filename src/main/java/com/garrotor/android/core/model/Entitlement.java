package com.garrotor.android.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** Body of GET /api/entitlements?token=T: {"issue_ids":[...]}, the issues the user owns. */
public class Entitlement {

    /**
     * Maps the JSON key issue_ids. It starts empty, so an absent key gives no owned issues.
     */
    @SerializedName("issue_ids")
    private ArrayList<String> issueIds = new ArrayList<>();

    public ArrayList<String> getIssueIds() {
        return issueIds;
    }
}
