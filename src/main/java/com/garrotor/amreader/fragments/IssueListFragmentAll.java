package com.garrotor.amreader.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.ReaderApplication;
import com.garrotor.amreader.listeners.IssueActionHandler;
import com.garrotor.amreader.util.ScreenUtil;
import com.garrotor.amreader.view.issueitem.BaseIssueItem;
import com.garrotor.amreader.view.issueitem.IssueFirstTabletItem;
import com.garrotor.amreader.view.issueitem.IssueItemView;
import com.garrotor.android.core.ImageLoaderProvider;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.utils.DeviceUtils;
import com.garrotor.app3063.R;

import java.util.ArrayList;

/**
 * A store tab: the filtered issues as a grid of cards, newest first. On tablets the All tab shows
 * its newest issue as a wide card across three columns.
 */
public class IssueListFragmentAll extends IssueListFragment implements IssueActionHandler {

    private GridLayout grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_list, container, false);
        grid = (GridLayout) view.findViewById(R.id.grid_issues);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        return view;
    }

    /** Takes up the catalogue the application holds now and lays it out again. */
    @Override
    public void loadIssues() {
        // Reads the list again on every call, so a catalogue fetched later is picked up here.
        issues = ReaderApplication.getInstance().getIssues();
        // Before the grid size is known nothing is laid out, and the issues are only stored.
        if (gridSize != null) {
            layoutIssues(gridSize, filterIssues(getActivity(), filterMode, issues));
        }
    }

    @Override
    protected void layoutIssues(Point size, ArrayList<Issue> filteredIssues) {
        // The grid is rebuilt from scratch, so the old cards and their popups are dropped.
        grid.removeAllViews();
        grid.setColumnCount(columns());
        int gap = ScreenUtil.dpToPx(getActivity(), 8);
        // Only the All tab on a tablet gets the wide first card, and the other filters keep a
        // uniform grid.
        boolean wideFirst = filterMode == IssueFilter.ALL && DeviceUtils.isTablet(getActivity());
        for (int i = 0; i < filteredIssues.size(); i++) {
            BaseIssueItem card;
            GridLayout.LayoutParams params;
            if (i == 0 && wideFirst) {
                IssueFirstTabletItem first = new IssueFirstTabletItem(getActivity());
                first.setActionHandler(this);
                first.applyLayout(size, gap, 0, 0);
                card = first;
                // Spans three columns, and in tablet landscape the grid has four, so one cell is
                // left beside the wide card.
                params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                        GridLayout.spec(GridLayout.UNDEFINED, 3));
            } else {
                IssueItemView item = new IssueItemView(getActivity());
                item.setActionHandler(this);
                item.setLayout(size);
                card = item;
                params = new GridLayout.LayoutParams();
            }
            // Half of the 8 dp gap on every side makes 8 dp between neighbouring cards.
            params.setMargins(gap / 2, gap / 2, gap / 2, gap / 2);
            card.setOnIssueOperation(this);
            card.bind(filteredIssues.get(i), downloadManager, ImageLoaderProvider.getImageLoader());
            grid.addView(card, params);
        }
    }

    /** Two columns on a phone and three on a tablet, one more in landscape. */
    private int columns() {
        // A tablet in landscape gets 3 + 1 = 4 columns, and a phone in portrait gets 2.
        return (DeviceUtils.isTablet(getActivity()) ? 3 : 2) + (landscape ? 1 : 0);
    }

    /** The size of one card: the screen width shared by the columns, 1.75 times as high as wide. */
    @Override
    protected Point computeGridSize() {
        // Integer division comes first. For example, a 1080 px phone in portrait where 8 dp is 24
        // px gives 1080 / 2 - 24 = 516 wide and 903 high.
        int width = DeviceUtils.getScreenSize(getActivity()).x / columns() - ScreenUtil.dpToPx(getActivity(), 8);
        return new Point(width, (int) (width * 1.75f));
    }

    /**
     * Every grid child is cast to a card, so nothing else may be added to the grid. Returns null
     * when this tab shows no card for the issue.
     */
    private BaseIssueItem findCard(String issueId) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            BaseIssueItem card = (BaseIssueItem) grid.getChildAt(i);
            if (card.getIssueId().equals(issueId)) {
                return card;
            }
        }
        return null;
    }

    @Override
    protected void onIssueProgress(String issueId, int progress, int max) {
        BaseIssueItem card = findCard(issueId);
        if (card != null) {
            // Note that max comes before progress in this call.
            card.showDownloadProgress(issueId, max, progress);
        }
    }

    @Override
    protected void onIssuesChanged(String issueId) {
        BaseIssueItem card = findCard(issueId);
        if (card != null) {
            card.updateButtons("onIssuesChanged", false);
        }
    }

    /** A card was touched: the other cards close their popups. */
    @Override
    public void onIssueSelected(String issueId) {
        // Every card except the touched one closes its popup, so at most one popup stays open.
        for (int i = 0; i < grid.getChildCount(); i++) {
            BaseIssueItem card = (BaseIssueItem) grid.getChildAt(i);
            if (!card.getIssueId().equals(issueId)) {
                card.dismissPopup();
            }
        }
    }

    /**
     * Back online: the first tab fetches the catalogue if it is stale and resumes the downloads a
     * lost connection stopped.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {
        // Only the tab at position 0 reacts, so tabs that share this class do not each trigger the
        // load and the redownload.
        if (connected && position == 0) {
            ((HomeActivity) getActivity()).loadCatalogue();
            downloadManager.redownloadIssues();
        }
    }

    @Override
    public void openIssue(Issue issue, boolean isPreview) {
        ((HomeActivity) getActivity()).showIssue(issue.getIdentifier(), 0, 1, isPreview, null);
    }

    @Override
    public void subscribeIssue(Issue issue) {
        ((HomeActivity) getActivity()).subscribe();
    }
}
