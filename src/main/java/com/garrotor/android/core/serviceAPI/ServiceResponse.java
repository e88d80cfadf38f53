package com.garrotor.android.core.serviceAPI;

/**
 * One answer of DownloadService: the action asked for, its status, the parsed body (null unless
 * Success) and the issue id the request was about (null for list and entitlement requests).
 */
public class ServiceResponse {

    private final ServiceAction action;
    private final DownloadStatus status;
    private final String issueId;
    private Object data;

    public ServiceResponse(ServiceAction action, DownloadStatus status, Object data, String issueId) {
        this.action = action;
        this.status = status;
        this.data = data;
        this.issueId = issueId;
    }

    public ServiceAction getAction() {
        return action;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    /**
     * The only mutable part. Replacing the body leaves the status unchanged, so Success may end up
     * paired with whatever is set here.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public String getIssueId() {
        return issueId;
    }
}
