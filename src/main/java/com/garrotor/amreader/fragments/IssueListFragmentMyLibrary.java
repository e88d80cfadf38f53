package com.garrotor.amreader.fragments;

import android.graphics.Point;
import android.view.View;

import com.garrotor.android.core.model.Issue;

import java.util.ArrayList;

/**
 * The My Library tab: the issues on the device or on their way. Any download event may add or
 * remove an issue, so each one filters the list again; an empty library says so.
 */
public class IssueListFragmentMyLibrary extends IssueListFragmentAll {

    @Override
    protected void layoutIssues(Point size, ArrayList<Issue> filteredIssues) {
        super.layoutIssues(size, filteredIssues);
        // The empty-library text shows only when filtering leaves no issue.
        statusText.setVisibility(filteredIssues.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onIssuesChanged(String issueId) {
        // Filters the whole list again, since updating one card could neither add nor remove an
        // issue.
        refreshIssues();
    }
}
