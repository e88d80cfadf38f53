package com.garrotor.amreader.listeners;

/**
 * Told which issue card the user last touched, so the list can close the other cards' popups.
 */
public interface IssueActionHandler {
    /**
     * The id given names the card whose popup stays open.
     */
    void onIssueSelected(String issueId);
}
