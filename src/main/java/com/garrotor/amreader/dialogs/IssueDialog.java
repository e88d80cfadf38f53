/*
 * Shows one issue's cover image and name in a dialog without a title. The dialog offers buy,
 * subscribe or download actions, which it hands, with the story, to an IssueActionListener. The
 * constructor only stores its inputs; onCreate looks up and wires the views, and there isDownload
 * switches the dialog to a download-only form. Every click closes the dialog.
 */
package com.garrotor.amreader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotor.amreader.customizeView.ButtonRipple;
import com.garrotor.amreader.fragments.IssueListFragment.IssueActionListener;
import com.garrotor.android.core.image.ImageLoader;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.app3063.R;

public class IssueDialog extends Dialog implements android.view.View.OnClickListener
{
    private Context context;
    /**
     * The public views stay null until onCreate runs, which happens when the dialog is first
     * created or shown.
     */
    public ImageView issueImage;
    private TextView issueNameText, cancelText, notificationText;
    public ButtonRipple buyButton;
    private ButtonRipple downloadButton;
    public ButtonRipple subscribeButton;
    private ImageLoader imageLoader;
    private String issueImageUrl, issueName, issueSubtitle;
    private Boolean isDownload;
    /**
     * Receives the chosen action; it must be non-null, because onClick calls it without a check.
     */
    IssueActionListener actionListener;
    private Story story;
    public IssueDialog(Context context, String issueImageUrl, String issueName,
            String issueSubtitle,boolean isDownload, IssueActionListener actionListener,Story story)
    {
        super(context);
        this.context = context;
        this.issueImageUrl = issueImageUrl;
        this.issueName = issueName;
        this.issueSubtitle = issueSubtitle;
        imageLoader = new ImageLoader(context);
        this.isDownload = isDownload;
        this.actionListener = actionListener;
        this.story = story;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        buyButton = (ButtonRipple) findViewById(R.id.btn_buy_issue);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        subscribeButton = (ButtonRipple) findViewById(R.id.btn_subscribe);
        issueImage = (ImageView) findViewById(R.id.img_issue_view);
        issueNameText = (TextView) findViewById(R.id.tv_issue_name);
        downloadButton = (ButtonRipple)findViewById(R.id.btn_download_issue);
        notificationText = (TextView)findViewById(R.id.tv_notifi);
        // Download mode shows the download notice and button and hides buy and subscribe;
        // otherwise the layout's own visibility applies.
        if(isDownload)
        {
            notificationText.setText(R.string.download_issue_notification);
            downloadButton.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);
        }
        imageLoader.displayImage(issueImageUrl, issueImage);
        // Every "Magazine" substring and the outer spaces are removed from the app name before the
        // issue name is added; for example "City Magazine" and issue "Spring" give "City -
        // Spring".
        String title = AppConfig.appName.replace("Magazine", "").trim();
        issueNameText.setText(title + " - " + issueName);
        // All four clickable views share onClick, which tells them apart by view id.
        buyButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v)
    {
        // The listener is called before the dialog closes, and the final dismiss runs for every
        // id, including ids with no case.
        switch (v.getId())
        {
        case R.id.btn_buy_issue:
            actionListener.onBuyIssue(story);
            break;
        case R.id.btn_subscribe:
            actionListener.onSubscribe(story);
            dismiss();
            break;
        case R.id.tv_cancel:
            dismiss();
            break;
        case R.id.btn_download_issue:
            actionListener.onDownloadIssue(story);
            break;
        default:
            break;
                
        }
        dismiss();
    }
}
