/*
 * Abstract card view that shows one issue and its download progress. Each constructor runs
 * inflateLayout and then setListeners, both subclass hooks, so they execute inside this
 * constructor, before any subclass field initializer or constructor body. bind then stores the
 * issue, the controller and the image loader, draws the issue and refreshes the buttons. The two
 * progress methods drive progressButton, which a subclass must assign while inflating.
 */
package com.garrotor.amreader.view.issueitem;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;

import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.files.IssueController.DownloadState;
import com.garrotor.android.core.model.Issue;
import com.garrotor.amreader.listeners.IssueOperationListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import mbanje.kurt.fabbutton.FabButton;

public abstract class BaseIssueItem extends CardView {

    protected Issue issue;

    protected IssueController issueManager;
    protected ImageLoader imageLoader;
    protected IssueOperationListener operationListener;
    protected FabButton progressButton;
    protected DownloadState currentState;


    protected boolean bound = false;

    public BaseIssueItem(Context context) {
        super(context);
        init(context);
    }

    public BaseIssueItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseIssueItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating must come first because setListeners attaches handlers to the views that
     * inflateLayout looks up.
     */
    private void init(Context context) {
        inflateLayout(context);
        setListeners();
    }

    protected abstract void setListeners();
    protected abstract void inflateLayout(Context context);
    protected abstract void showIssue(Issue issue);

    public void bind(Issue issue, IssueController issueManager, ImageLoader imageLoader)
    {
        // The fields are assigned before showIssue and updateButtons run, because both subclass
        // hooks read them.
        this.issue = issue;
        this.issueManager = issueManager;
        this.imageLoader = imageLoader;
        showIssue(issue);
        updateButtons("bindData", false);
    }

    public void setOnIssueOperation(IssueOperationListener listener)
    {
        this.operationListener = listener;
    }

    public String getIssueId()
    {
        // Returns an empty string until bind has supplied an issue.
        return (issue == null) ? "" : issue.getIdentifier();
    }

    public void showDownloadProgress(String issueId, int maxStep, int currStep)
    {
        progressButton.setVisibility(VISIBLE);
        // Multiplying before dividing keeps integer precision: step 3 of 12 gives 300 / 12 = 25,
        // where 3 / 12 * 100 would give 0. maxStep must be non-zero or the division throws
        // ArithmeticException.
        progressButton.setProgress(100 * currStep / maxStep);
    }

    public void updateDownloadProgress(int progressType, String resourseId, int max, int progress)
    {
        // Type 2 only moves the bar. Any other type also makes the button visible first, with the
        // same non-zero max rule.
        if (progressType == 2)
        {
            Log.e("BaseItem", "updateDownloadProgress, max=" + max + ", cur=" + progress + " " + (progress * 100 / max));
            progressButton.setProgress(progress * 100 / max);
        }
        else
        {
            Log.e("BaseItem", "updateDownloadProgress, id=" + resourseId);
            progressButton.setVisibility(VISIBLE);
            progressButton.setProgress(progress * 100 / max);
        }
    }

    public abstract void updateButtons(String tag, boolean addToSubscription);

    public abstract void setLayout(Point point);
    public abstract void dismissPopup();
}
