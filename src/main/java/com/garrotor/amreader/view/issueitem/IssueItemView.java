/*
 * Card for one issue, with a cover, title, price, a circular progress button and a popup of four
 * action buttons whose labels and visibility follow the issue's download or purchase state.
 * updateButtons asks the IssueController for that state and stores it in the state field. Every
 * click handler later branches on that stored value, so a click acts on the state from the last
 * refresh. Most handlers hide the popup, call the IssueOperationListener to download, open, buy,
 * subscribe or delete, and then refresh the buttons. Taps on the card itself are handled after a
 * 300 ms delay, so dismissPopup can mark them to be swallowed.
 */
package com.garrotor.amreader.view.issueitem;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.amreader.ReaderApplication;
import com.garrotor.amreader.analytics.AnalyticsReporter;
import com.garrotor.amreader.analytics.events.EventType.EventName;
import com.garrotor.amreader.analytics.model.AnalyticsParams;
import com.garrotor.amreader.customizeView.ButtonRipple;
import com.garrotor.amreader.listeners.IssueActionHandler;
import com.garrotor.amreader.util.AccessDialogs;
import com.garrotor.amreader.util.CategoryNames;
import com.garrotor.amreader.util.ReaderInfo;
import com.garrotor.android.core.files.IssueController.DownloadState;
import com.garrotor.android.core.serviceAPI.ServiceApiConfig;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.android.core.model.Issue;
import com.garrotor.app3063.R;

import mbanje.kurt.fabbutton.FabButton;

public class IssueItemView extends BaseIssueItem {

	private ReaderInfo readerInfo;
    private Context context;
	private ViewGroup rootLayout;
	private ViewGroup thumbContainer;
	private ImageView thumbImage;
	private ImageView thumbImageAbove;
	private ImageButton operationsButton;
	private TextView nameText;
    private TextView priceText;
    private ViewGroup popupOperations;
    /**
     * btnFirst downloads, opens or buys depending on state, btnSecond subscribes, btnThird opens
     * or fetches the preview, and btnFourth deletes.
     */
    private ButtonRipple btnFirst, btnSecond, btnThird, btnFourth;
    private IssueActionHandler actionHandler;
    /**
     * The last state read by updateButtons; it is null until the first bind.
     */
    private DownloadState state;
    /**
     * Set by applyPackageRestrictions so that later updateButtons calls keep the subscribe button
     * gone.
     */
    private boolean secondButtonHidden = false;
    /**
     * Height left for the title area, computed in setLayout; it stays 0 if setLayout has not run.
     */
    int titleHeight;
    /**
     * Set by dismissPopup so that the next delayed card tap is consumed instead of reopening the
     * popup.
     */
    boolean suppressClick = false;


	public IssueItemView(Context context) {
		super(context);
		this.context = context;
		// readerInfo can only be created here, after the superclass constructor has already
		// inflated the layout and attached the listeners that use it; clicks arrive later, so it
		// is set by then.
		this.readerInfo = new ReaderInfo(context);
	}

	@Override
	protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_issue_view, this);
        // This runs inside the superclass constructor, before this class's constructor body, so
        // the field is set here already. Because the field has no initializer, the value is not
        // reset afterwards.
        this.context = context;
        popupOperations = (ViewGroup) findViewById(R.id.layout_popup_operations);
        // The popup starts hidden, so hidePopup and the click listener's visibility check treat it
        // as closed.
        popupOperations.setVisibility(INVISIBLE);
		rootLayout = (ViewGroup) findViewById(R.id.layout_root_issue_item);
		thumbContainer = (ViewGroup) findViewById(R.id.layout_container_thumb);
		thumbImage = (ImageView) findViewById(R.id.img_thumb_issue);
		thumbImageAbove = (ImageView) findViewById(R.id.img_thumb_issue_above);
		progressButton = (FabButton) findViewById(R.id.determinate);
		operationsButton = (ImageButton) findViewById(R.id.btn_issue_operations);
        btnFirst = (ButtonRipple) findViewById(R.id.btn_first);
        // With no transformation method, each label shows exactly as set, without the button
        // style's text transformation.
        btnFirst.setTransformationMethod(null);
        btnSecond = (ButtonRipple) findViewById(R.id.btn_second);
        btnSecond.setTransformationMethod(null);
        btnThird = (ButtonRipple) findViewById(R.id.btn_third);
        btnThird.setTransformationMethod(null);
        btnFourth = (ButtonRipple) findViewById(R.id.btn_fourth);
        btnFourth.setTransformationMethod(null);
        btnFirst.setSelected(true);
        btnSecond.setSelected(true);
        btnThird.setSelected(true);
        btnFourth.setSelected(true);
		nameText = (TextView) findViewById(R.id.tv_issue_name);
        priceText = (TextView) findViewById(R.id.tv_issue_price);
        // Lets content reach the card's rounded corners instead of being padded inward.
        setPreventCornerOverlap(false);
	}

    /**
     * Hides the subscribe button for an issue excluded from subscriptions, but only when the
     * running app's package name matches one of two names, compared ignoring case. Nothing in this
     * class shows the button again, so once the flag is set it stays set for the life of the view.
     */
    public void applyPackageRestrictions(Issue issue){
        String packageName = context.getApplicationContext().getPackageName();
        if (issue.isSubscriptionExcluded() && (packageName.equalsIgnoreCase("com.garrotor.app2160") || packageName.equalsIgnoreCase("com.garrotor.app2161"))){
            btnSecond.setVisibility(View.GONE);
            secondButtonHidden =  true;
        }
    }

    public void setActionHandler(IssueActionHandler actionHandler)
    {
        this.actionHandler = actionHandler;
    }

	@Override
	protected void setListeners() {
  		// One listener is shared by several views. It tells apart the card-body views from the
  		// rest by view id.
  		final OnClickListener listener = new View.OnClickListener() {
             public void onClick(final View view) {
                 // The work is deferred 300 ms. dismissPopup's 500 ms suppressClick window
                 // outlasts this delay, so a tap that also closed the popup finds the flag still
                 // set when this runs.
                 popupOperations.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         // A tap while the popup is open only closes it.
                         if (popupOperations.getVisibility()== View.VISIBLE) {
                             hidePopup();
                         }
                         else  if(view.getId()== thumbImage.getId() || view.getId() ==thumbImageAbove.getId() ||
                                 view.getId() ==nameText.getId() || view.getId()==rootLayout.getId()) {

                             Log.d("CURRENT STATE", "CURRENT STATE in listener" + state);
                             // While downloading, the tap goes to CategoryNames.confirmDelete with
                             // true; once downloaded, it opens the full issue.
                             if(state == DownloadState.STATE_DOWNLOADING || state == DownloadState.STATE_DOWNLOADED)
                             {
                                 if(state!=DownloadState.STATE_DOWNLOADED) {
                                     CategoryNames.confirmDelete(getContext(), issue, operationListener, issueManager, true);
                                     Log.d("CURRENT STATE", "CURRENT STATE AFTER DELETE " + state);
                                 }else
                                 {
                                     operationListener.openIssue(issue, false);
                                 }
                             }
                             else if(state==DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW || state == DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW ||
                                     state == DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW || state == DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW){
                                  operationListener.openIssue(issue, true);
                             }else if (state == DownloadState.STATE_DOWNLOAD) {
                                 // Starts a full download, then refreshes the buttons from the
                                 // controller's new state.
                                 operationListener.downloadIssue(issue, false);
                                 updateButtons("Issue item download", false);
                             }else if (state==DownloadState.STATE_PREPARING || state==DownloadState.STATE_DOWNLOAD_PREPARING_PREVIEW || state==DownloadState.STATE_PURCHASE_PREPARING_PREVIEW
                                     || state == DownloadState.STATE_DOWNLOADING) {
                             }else{
                                 // Any remaining state, such as purchase or buy-now, opens the
                                 // popup, unless dismissPopup has just closed it. In that case the
                                 // flag is consumed here instead.
                                 if (suppressClick)
                                     suppressClick = false;
                                 else
                                     showPopup();
                             }
                         }else {
                             // actionHandler must be set through setActionHandler before such a
                             // tap, because it is dereferenced without a check.
                             actionHandler.onIssueSelected(issue.getIdentifier());
                         }
                     }
                 }, 300);
             }
        };
        progressButton.setOnClickListener(listener);
        priceText.setOnClickListener(listener);
        nameText.setOnClickListener(listener);
        rootLayout.setOnClickListener(listener);
        nameText.setOnClickListener(listener);

        operationsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
                // On a non-tablet device, opening the popup also reports the issue as selected.
                if (!AppUtils.isTablet(getContext())) {
                    actionHandler.onIssueSelected(issue.getIdentifier());
                }
            }
        });
        btnFirst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                AnalyticsParams params = new AnalyticsParams();
                String memberId = readerInfo.getMemberId();
                String appCode = readerInfo.getAppCode();
                AnalyticsReporter.getInstance().trackClick("btn_buy", "btn_buy", EventName.IssueSubscribe.toString(), params, "0", "0", "0");
                // Without an operation listener, the tap only hides the popup and sends the
                // analytics event.
                if (operationListener != null) {
                    // The first else pairs with the hasAccess check, so the no-access dialog
                    // appears only for the download states. The later else-if chain belongs to
                    // this state check.
                    if(state == DownloadState.STATE_DOWNLOAD || state == DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW || state == DownloadState.STATE_DOWNLOAD_PREPARING_PREVIEW
                            || state == DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW)
                        if (AppConfig.hasAccess) {
                            operationListener.downloadIssue(issue, false);
                            AnalyticsReporter.getInstance().trackDownloadIssue("0", issue.getIdentifier(), "0", "true");
                            updateButtons("Issue item download", false);
                        }
                        else {
                            AccessDialogs.showNoAccessDialog(ReaderApplication.getInstance().getApplicationContext());
                        }
                    else if(state == DownloadState.STATE_DOWNLOADED || state == DownloadState.STATE_DOWNLOADING)
                    {
                        AnalyticsReporter.getInstance().trackDownloadIssue("0", issue.getIdentifier(), "0", "true");
                        operationListener.openIssue(issue, false);
                    }
                    else if(state == DownloadState.STATE_PURCHASE || state == DownloadState.STATE_BUY_NOW  || state == DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW ||
                            state == DownloadState.STATE_PURCHASE_PREPARING_PREVIEW || state == DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW){
                        if (AppConfig.hasAccess) {
                            operationListener.purchaseIssue(issue);
                            AnalyticsReporter.getInstance().trackClick("btn_buy", "buy", EventName.Preview.toString(), null, "0", "0", "0");
                            updateButtons("Issue item download", false);
                        }
                        else {
                            AccessDialogs.showNoAccessDialog(ReaderApplication.getInstance().getApplicationContext());
                        }
                    }
                }
            }
        });
        btnSecond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                AnalyticsParams params = new AnalyticsParams();
                String memberId = readerInfo.getMemberId();
                String appCode = readerInfo.getAppCode();
                AnalyticsReporter.getInstance().trackClick("btn_subscribe", "btn_subscribe", EventName.IssueSubscribe.toString(), params, "0", "0", "0");
                if (operationListener != null) {
                    // Like the other paid actions, subscribing needs AppConfig.hasAccess;
                    // otherwise the no-access dialog is shown.
                    if (AppConfig.hasAccess) {
                        operationListener.subscribeIssue(issue);
                        AnalyticsReporter.getInstance().trackClick("btn_subscribe", "btn_subscribe", EventName.IssueSubscribe.toString(), null, "0", "0", "0");
                        updateButtons("Issue item", false);
                    } else {
                        AccessDialogs.showNoAccessDialog(ReaderApplication.getInstance().getApplicationContext());
                    }
                }
            }
        });
        btnThird.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                if (operationListener != null) {
                    // In a preview state the preview is opened. In a download, buy-now or purchase
                    // state the preview is downloaded through downloadIssue with true. Other
                    // states, such as downloaded, do nothing.
                    if(state==DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW || state==DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW || state==DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW ||
                            state==DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW ){
                        operationListener.openIssue(issue,true);
                    }else  if(state==DownloadState.STATE_DOWNLOAD || state==DownloadState.STATE_BUY_NOW || state==DownloadState.STATE_PURCHASE) {
                        if (AppConfig.hasAccess) {
                            operationListener.downloadIssue(issue,true);
                            updateButtons("issue Item", false);
                        } else {
                            AccessDialogs.showNoAccessDialog(ReaderApplication.getInstance().getApplicationContext());
                        }

                    }
                }
            }
        });
        btnFourth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                // Here the delete confirmation gets false, where a tap on a downloading card
                // passes true.
                CategoryNames.confirmDelete(getContext(), issue, operationListener, issueManager, false);
            }
        });
	}

	@Override
	public void setLayout(Point screenSize) {
		// The card fills screenSize, the cover takes y / 1.275 of the height and the title area
		// gets the rest. For y = 800 the cover gets (int) 627.45 = 627 px and titleHeight is 173
		// px. For x = 1000 the progress button is (int) 329.41 = 329 px square.
		rootLayout.getLayoutParams().height = screenSize.y;
		rootLayout.getLayoutParams().width = screenSize.x;
		thumbContainer.getLayoutParams().width = screenSize.x;
		thumbContainer.getLayoutParams().height = (int) (screenSize.y/1.275f);
        titleHeight = screenSize.y - (int) (screenSize.y/1.275f);
		int diameter = (int) (screenSize.x * 0.32941177f);
        progressButton.getLayoutParams().height = diameter;
        progressButton.getLayoutParams().width = diameter;
	}
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	super.onWindowFocusChanged(hasWindowFocus);
    }
    
	@Override
	protected void showIssue(Issue issue) {
        // A null issue leaves every view unchanged.
        if (issue != null) {
        	String url = issue.getCoverThumb();
        	// imageLoader comes from bind, which assigns it before calling this.
        	imageLoader.displayImage(url, thumbImage);
        	nameText.setText(issue.getIssueName());

        	// With no billing account, the price text keeps its visibility and the title wrapper
        	// takes titleHeight, which is 0 unless setLayout ran first.
        	if(issue.getBillingAccount()!=null)
            {
                priceText.setText(issue.getBillingAccount());
                priceText.setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.rl_wrapper_title).getLayoutParams().height = titleHeight;
            }
            // The preview button appears only for issues that have previews; updateButtons later
            // enables, dims or overrides this.
            btnThird.setVisibility(issue.isHasPreviews() ? VISIBLE: GONE);
            // This runs before bind calls updateButtons, so secondButtonHidden is already set for
            // that refresh.
            applyPackageRestrictions(issue);
        }
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);

	}

    @Override
    public void updateButtons(String message, boolean addToSub)
    {
        // The subscribe button shows only when subscriptions are configured and
        // applyPackageRestrictions did not hide it. The downloaded branch below can still hide it.
        if(ServiceApiConfig.subscriptions.size()<=0){
            btnSecond.setVisibility(GONE);
        }else{
            if(secondButtonHidden){
                btnSecond.setVisibility(GONE);
            }else btnSecond.setVisibility(VISIBLE);
        }

       // This needs bind to have set issue and issueManager. The result is kept in state for the
       // click handlers.
       state = issueManager.getIssueState(issue.getIdentifier(), issue.getDigitalPrice());

        // In a preparing state the price shows only for the purchase-preview case, and the popup
        // trigger is hidden. With access, an indeterminate spinner fades in; without access, the
        // progress button is hidden.
        if(state==DownloadState.STATE_PREPARING || state== DownloadState.STATE_DOWNLOAD_PREPARING_PREVIEW || state==DownloadState.STATE_PURCHASE_PREPARING_PREVIEW){
            priceText.setVisibility(state== DownloadState.STATE_PURCHASE_PREPARING_PREVIEW ? VISIBLE : GONE);
            operationsButton.setVisibility(INVISIBLE);
            if(AppConfig.hasAccess) {
                progressButton.resetIcon();
                fadeIn(progressButton);
                progressButton.setIndeterminate(true);
                progressButton.showProgress(true);
            }else{
                progressButton.setVisibility(View.INVISIBLE);
            }
        }else if(state==DownloadState.STATE_DOWNLOADING){
            priceText.setVisibility(GONE);
            operationsButton.setVisibility(VISIBLE);
            btnFirst.setText(getResources().getString(R.string.ViewText));
            btnFourth.setVisibility(GONE);
            if(btnThird.getVisibility()==VISIBLE) {
                btnThird.setEnabled(false);
                btnThird.setAlpha(0.3f);
            }
            if(AppConfig.hasAccess) {
                progressButton.setVisibility(View.VISIBLE);
                progressButton.setIndeterminate(false);
                progressButton.showProgress(true);
                progressButton.setProgress(0);
            }else{
                progressButton.setVisibility(View.INVISIBLE);
            }
        }else if(state==DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW || state==DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW){
            priceText.setVisibility(state== DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW ? GONE : VISIBLE);
            btnFirst.setText(state== DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW ? getResources().getString(R.string.DownloadText) : getResources().getString(R.string.BuyNowText));
            fadeIn(operationsButton);
            btnFourth.setVisibility(GONE);
            btnThird.setVisibility(VISIBLE);
            btnThird.setEnabled(true);
            btnThird.setAlpha(1f);
            if(AppConfig.hasAccess) {
                progressButton.setVisibility(View.VISIBLE);
                progressButton.setIndeterminate(false);
                progressButton.showProgress(true);
                progressButton.setProgress(0);
            }else{
                progressButton.setVisibility(View.INVISIBLE);
            }
        }else if(state==DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW || state==DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW){
            priceText.setVisibility(state== DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW ? GONE : VISIBLE);
            if(state==DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW) {
                this.btnFirst.setText(getResources().getString(R.string.DownloadText));
            }else {
                this.btnFirst.setText(getResources().getString(R.string.BuyNowText));
            }
            operationsButton.setVisibility(VISIBLE);
            btnFourth.setVisibility(VISIBLE);
            btnThird.setVisibility(VISIBLE);
            btnThird.setEnabled(true);
            btnThird.setAlpha(1f);
            // Only a progress button that is still visible gets the completion animation and, 2 s
            // later, the fade-out.
            if (progressButton.getVisibility() == View.VISIBLE) {
                progressButton.onProgressCompleted();
                progressButton.setProgress(0);
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOut(progressButton);
                    }
                }, 2000);
            }
        }else if(state==DownloadState.STATE_BUY_NOW|| state==DownloadState.STATE_PURCHASE){
            priceText.setVisibility(VISIBLE);
            operationsButton.setVisibility(VISIBLE);

            btnFirst.setText(getResources().getString(R.string.BuyNowText));
            btnFourth.setVisibility(GONE);
            if(btnThird.getVisibility()==VISIBLE) {
                btnThird.setEnabled(true);
                btnThird.setAlpha(1f);
            }
            progressButton.setVisibility(GONE);
        }else if (state==DownloadState.STATE_DOWNLOAD){
            priceText.setVisibility(GONE);
            fadeIn(operationsButton);
            btnFirst.setText(getResources().getString(R.string.DownloadText));
            btnFourth.setVisibility(GONE);
            btnThird.setVisibility( issue.isHasPreviews() ? VISIBLE : GONE);
            if(btnThird.getVisibility()==VISIBLE) {
                btnThird.setEnabled(true);
                btnThird.setAlpha(1f);
            }
            progressButton.setVisibility(View.INVISIBLE);
        }else if (state==DownloadState.STATE_DOWNLOADED){
            priceText.setVisibility(GONE);
            operationsButton.setVisibility(VISIBLE);

            btnFirst.setText(getResources().getString(R.string.ViewText));
            btnSecond.setVisibility(GONE);
            btnThird.setVisibility(GONE);
            btnFourth.setVisibility(VISIBLE);
            if (progressButton.getVisibility() == View.VISIBLE) {
                progressButton.onProgressCompleted();
                progressButton.showProgress(false);
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOut(progressButton);
                    }
                }, 2000);
            }
        }
    }

    private void showPopup() {
        // Plays the show animation even when the popup is already open.
        popupOperations.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_popup);
        popupOperations.startAnimation(animation);
    }

    private void hidePopup() {
        // The check keeps the hide animation from replaying on a popup that is already closed.
        if (popupOperations.getVisibility()== View.VISIBLE) {
            popupOperations.setVisibility(INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_hide_popup);
            popupOperations.startAnimation(animation);
        }
    }

    private void fadeIn(View v) {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(150);
        // The view becomes visible first, then fades from alpha 0 to 1 over 150 ms.
        v.setVisibility(VISIBLE);
        v.startAnimation(fadeInAnimation);
    }

    private void fadeOut(View v) {
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(150);
        // Visibility changes first, then the 150 ms fade from alpha 1 to 0 runs on the view.
        v.setVisibility(INVISIBLE);
        v.startAnimation(fadeOutAnimation);
    }

    public TextView getBtnFirst() {
        return btnFirst;
    }

    /**
     * Closes an open popup for outside callers and marks suppressClick for 500 ms, longer than the
     * click listener's 300 ms delay. If no tap consumes the flag, the timer clears it. When the
     * popup is already closed, nothing happens.
     */
    @Override
    public void dismissPopup(){
        try{
            if(popupOperations.getVisibility()== View.VISIBLE){
                // Swallow the click that arrives while the popup is being closed
                suppressClick = true;
                popupOperations.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        suppressClick = false;
                    }
                }, 500);
                hidePopup();
            }
        }catch (Exception e){
        }
    }
}
