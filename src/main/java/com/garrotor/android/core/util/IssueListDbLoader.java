package com.garrotor.android.core.util;

import android.os.AsyncTask;

import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.serviceAPI.DownloadStatus;

import java.util.ArrayList;

/**
 * Reads the stored catalogue and the downloaded, preview and purchased id sets off the main thread,
 * hands them to the controller and tells the listener. The action name, the two null slots and the
 * flag of the caller's form are not read.
 */
public class IssueListDbLoader extends AsyncTask<Void, Void, ArrayList<Issue>> {
    private final IssueDatabase database;
    private final IssueController controller;
    private final IssueController.IssueListListener listener;
    /**
     * Filled on the background thread and read only in onPostExecute, which runs on the main
     * thread after doInBackground returns, so the lists need no locking.
     */
    private ArrayList<String> downloadedIds;
    private ArrayList<String> previewIds;
    private ArrayList<String> purchasedIds;

    public IssueListDbLoader(String action, IssueDatabase database, IssueController controller, Object unused,
                             IssueController.IssueListListener listener, Object unusedToo, boolean flag) {
        this.database = database;
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    protected ArrayList<Issue> doInBackground(Void... params) {
        downloadedIds = database.getDownloadedIssueIds();
        previewIds = database.getDownloadedPreviewIds();
        purchasedIds = database.getPurchasedIssueIds();
        return database.getIssues();
    }

    @Override
    protected void onPostExecute(ArrayList<Issue> issues) {
        // All four sets reach the controller before the listener is told, so a listener that reads
        // the controller sees the full, matching state.
        controller.setIssues(issues);
        controller.setDownloadedIssueIds(downloadedIds);
        controller.setDownloadedPreviewIds(previewIds);
        controller.setPurchasedIssueIds(purchasedIds);
        // With no listener the controller is still filled; only the callback is skipped.
        if (listener != null)
            listener.onIssueListLoaded(DownloadStatus.Success, issues);
    }
}
