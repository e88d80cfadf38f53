/*
 * Wraps the issue list of one response body. The list starts empty rather than null.
 */
package com.garrotor.android.core.model;

import java.util.ArrayList;

/** Body of GET /api/issues: {"issues":[...]}. */
public class IssueList {

    private ArrayList<Issue> issues = new ArrayList<>();

    public ArrayList<Issue> getIssues() {
        return issues;
    }
}
