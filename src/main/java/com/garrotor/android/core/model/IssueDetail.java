package com.garrotor.android.core.model;

/** Body of GET /api/issues/{id}: {"issue":{...}} with sections, stories and PDF pages. */
public class IssueDetail {

    /**
     * Null until a body is parsed; holds the object under the "issue" key.
     */
    private Issue issue;

    public Issue getIssue() {
        return issue;
    }
}
