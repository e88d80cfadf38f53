/*
 * Shows one issue as a wide tablet list item with its cover, name, price, description, three
 * action buttons, a progress button and a popup holding a delete button. inflateLayout binds the
 * child views, setListeners wires their clicks, and applyLayout/setLayout size the root and
 * thumbnail from a grid cell size. showIssue fills in the content. updateButtons reads the issue's
 * state from issueManager into currentState and sets labels, enabled states, price visibility and
 * the progress indicator for that state. Every click handler branches on that cached currentState
 * and calls operationListener to download, open, purchase, subscribe or delete, so updateButtons
 * must have run before clicks mean anything.
 */
package com.garrotor.amreader.view.issueitem;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrotor.amreader.analytics.AnalyticsReporter;
import com.garrotor.amreader.analytics.events.EventType;
import com.garrotor.amreader.listeners.IssueActionHandler;
import com.garrotor.amreader.util.CategoryNames;
import com.garrotor.amreader.util.ScreenUtil;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.android.core.model.Issue;
import com.garrotor.app3063.R;

import mbanje.kurt.fabbutton.FabButton;

/**
 * Uses issue, currentState, operationListener, issueManager, imageLoader, progressButton and
 * bound, none of which are declared here, so they come from BaseIssueItem.
 */
public class IssueFirstTabletItem extends BaseIssueItem {

  /**
   * gap, offsetX and margin are stored by applyLayout and read by setLayout, so a later setLayout
   * call with only a size reuses the last values.
   */
  private int gap = 0;
  private int offsetX = 0;
  private int margin = 0;
  public ScrollView descriptionScroll;
  protected Button secondButton;
  private IssueActionHandler actionHandler;

  public IssueFirstTabletItem(Context context) {
    super(context);
  }

  public IssueFirstTabletItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public IssueFirstTabletItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The delayed click runnable, and the operations button on non-phones, call actionHandler
   * without a null check, so this must be set before those clicks arrive.
   */
  public void setActionHandler(IssueActionHandler actionHandler) {
    this.actionHandler = actionHandler;
  }
  protected ViewGroup rootView;
  protected ViewGroup thumbContainer;
  protected ImageButton operationsButton;
  protected ImageView thumbImage;
  protected ImageView thumbImageAbove;
  protected TextView nameText;
  protected TextView priceText;
  private TextView descriptionText;
  protected Button firstButton, thirdButton, deleteButton;
  protected ViewGroup popupOperations;
  protected LinearLayout rightContainer;
  @Override
  protected void inflateLayout(Context context) {
    // Inflates into this view itself, so every findViewById below depends on this call coming
    // first.
    LayoutInflater.from(context).inflate(R.layout.item_issue_first_view, this);

    rootView=(ViewGroup)findViewById(R.id.layout_root_view_first_tablet_item);
    rightContainer = (LinearLayout) findViewById(R.id.right_container_first_issue);
    popupOperations = (ViewGroup) findViewById(R.id.layout_popup_operations);
    thumbContainer = (ViewGroup)findViewById(R.id.layout_container_thumb);
    thumbImage = (ImageView) findViewById(R.id.img_thumb_issue);
    thumbImageAbove = (ImageView) findViewById(R.id.img_thumb_issue_above);
    nameText = (TextView) findViewById(R.id.tv_issue_name);
    priceText = (TextView) findViewById(R.id.tv_issue_price);
    descriptionText = (TextView) findViewById(R.id.tv_issue_description);
    firstButton = (Button) findViewById(R.id.btn_first_issue_first);
    // Clearing the transformation method drops any all-caps styling, so the text shows exactly as
    // set; upper case is then applied in code (below for the third button, at the end of
    // updateButtons for the first two).
    firstButton.setTransformationMethod(null);
    secondButton = (Button) findViewById(R.id.btn_first_issue_second);
    secondButton.setTransformationMethod(null);
    thirdButton = (Button) findViewById(R.id.btn_first_issue_third);
    thirdButton.setTransformationMethod(null);
    thirdButton.setText(thirdButton.getText().toString().toUpperCase());
    deleteButton = (Button) findViewById(R.id.btn_delete);
    progressButton = (FabButton) findViewById(R.id.determinate);
    operationsButton = (ImageButton) findViewById(R.id.btn_issue_operations);
    descriptionScroll = (ScrollView) findViewById(R.id.scroll_view_description);
    // Below Lollipop, touching the description scroll asks the parent not to intercept, so the
    // description can scroll inside a scrolling list. Returning false lets the ScrollView still
    // handle the event itself.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      descriptionScroll.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          v.getParent().requestDisallowInterceptTouchEvent(true);

          return false;
        }
      });
    }
    // Set only after all child views are found and before text sizes are changed.
    bound = true;
    updateTextSizes();
  }

  private void updateTextSizes() {
    // Only non-tablet contexts get the smaller 13sp button text; tablets keep the layout's size.
    if (!AppUtils.isTablet(getContext())) {
      firstButton.setTextSize(13);
      secondButton.setTextSize(13);
      thirdButton.setTextSize(13);
    }
  }

  @Override
  protected void setListeners() {

    // One listener is shared by the progress button, texts, root and both thumbnails. Its work is
    // posted 300 ms later on popupOperations, and after any branch the issue is reported to
    // actionHandler as selected.
    final OnClickListener listener = new OnClickListener() {
      @Override
      public void onClick(final View view) {
        popupOperations.postDelayed(new Runnable() {
          @Override
          public void run() {
            // While the popup is open, a tap on any of these views only closes it.
            if (popupOperations.getVisibility() == View.VISIBLE) {
              hidePopupMenu();
            } else if (view.getId() != thumbImage.getId() && view.getId() != thumbImageAbove.getId()) {

              if (currentState==IssueController.DownloadState.STATE_DOWNLOAD&&
                  (view.getId()!= rootView.getId()&&view.getId()!= rightContainer.getId()&&view.getId()!= descriptionScroll.getId()&&
                  view.getId()!= nameText.getId()&&view.getId()!= priceText.getId()&&view.getId()!= descriptionText.getId()&&
                  view.getId()!= deleteButton.getId()&&view.getId()!= operationsButton.getId()&&view.getId()!= popupOperations.getId()
                  )
                ){
                operationListener.downloadIssue(issue,false);
                updateButtons("",false);
              }
              else if (currentState != IssueController.DownloadState.STATE_PREPARING &&
                currentState != IssueController.DownloadState.STATE_DOWNLOAD_PREPARING_PREVIEW &&
                currentState != IssueController.DownloadState.STATE_PURCHASE &&
                currentState != IssueController.DownloadState.STATE_PURCHASE_PREPARING_PREVIEW &&
                currentState != IssueController.DownloadState.STATE_DOWNLOADING &&
                view.getId() != descriptionScroll.getId() && view.getId() != nameText.getId() && view.getId() != descriptionText.getId() &&
                  view.getId() != priceText.getId() && view.getId() != rootView.getId())
                showPopupMenu();

            } else {

              // Thumbnail taps depend on state. DOWNLOADING resets and hides the progress button
              // and asks to confirm deletion with true. DOWNLOADED opens the full issue, and
              // STATE_DOWNLOAD starts a download. The four preview states open with true, as for a
              // preview.
              if (currentState == IssueController.DownloadState.STATE_DOWNLOADING ||
                currentState == IssueController.DownloadState.STATE_DOWNLOADED) {
                if (currentState != IssueController.DownloadState.STATE_DOWNLOADED) {
                  progressButton.resetIcon();
                  // The progress button is hidden before confirmDelete runs, so it is not left
                  // showing once the download is acted on.
                  progressButton.setVisibility(INVISIBLE);
                  CategoryNames.confirmDelete(getContext(), issue, operationListener, issueManager, true);
                } else
                  operationListener.openIssue(issue, false);
              } else if (currentState == IssueController.DownloadState.STATE_DOWNLOAD) {
                operationListener.downloadIssue(issue, false);
                updateButtons("",false);
              } else if (currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW ||
              currentState == IssueController.DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW ||
              currentState == IssueController.DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW ||
              currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW) {
                operationListener.openIssue(issue, true);
              }
            }
            // Runs after whichever branch above ran, including when the tap only closed the popup.
            actionHandler.onIssueSelected(issue.getIdentifier());
          }
        }, 300);
      }
    };

    progressButton.setOnClickListener(listener);
    priceText.setOnClickListener(listener);
    nameText.setOnClickListener(listener);
    rootView.setOnClickListener(listener);
    descriptionText.setOnClickListener(listener);
    thumbImage.setOnClickListener(listener);
    thumbImageAbove.setOnClickListener(listener);
    nameText.setOnClickListener(listener);
    // Unlike the shared listener, this opens the popup at once, with no delay and no visibility
    // check. Selection is reported only when the context is not a phone.
    operationsButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        showPopupMenu();
          if(!AppUtils.isPhone(getContext())) {
            actionHandler.onIssueSelected(issue.getIdentifier());
          }
      }
    });

    // Does nothing while operationListener is null. The download states, including their preview
    // variants, track and start a full download and then refresh the buttons. DOWNLOADED and
    // DOWNLOADING open the issue. The buy and purchase states, preview variants included, go to
    // purchase and track a buy click.
    firstButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (operationListener != null) {
          if (currentState == IssueController.DownloadState.STATE_DOWNLOAD ||
            currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW || currentState == IssueController.DownloadState.STATE_DOWNLOAD_PREPARING_PREVIEW ||
            currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW) {
            // The literal "0" and "true" arguments are passed unchanged to the analytics event.
            AnalyticsReporter.getInstance().trackDownloadIssue("0", issue.getIdentifier(),
              "0", "true");
            operationListener.downloadIssue(issue, false);
            // The string is only written to the log by updateButtons, to show which caller asked.
            updateButtons("btnFist IssueFirstTablet Item",  false);

          } else if (currentState == IssueController.DownloadState.STATE_DOWNLOADED
          || currentState == IssueController.DownloadState.STATE_DOWNLOADING) {
            // Opening a downloaded or downloading issue is reported with the same manual
            // download event as a new download.
            AnalyticsReporter.getInstance().trackDownloadIssue("0", issue.getIdentifier(),
              "0", "true");
            operationListener.openIssue(issue, false);
          } else if (currentState == IssueController.DownloadState.STATE_BUY_NOW || currentState == IssueController.DownloadState.STATE_PURCHASE
              || currentState == IssueController.DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW
              || currentState == IssueController.DownloadState.STATE_PURCHASE_PREPARING_PREVIEW
              || currentState == IssueController.DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW) {
            operationListener.purchaseIssue(issue);
            AnalyticsReporter.getInstance().trackClick("btn_buy", "buy",
              EventType.EventName.Preview.toString(), null, "0", "0", "0");
          }
        }
      }
    });

    // Subscribes in every state. Only updateButtons, which disables it in DOWNLOADED, limits when
    // it can be clicked.
    secondButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (operationListener != null) {
          operationListener.subscribeIssue(issue);
          AnalyticsReporter.getInstance().trackClick("btn_subscribe", "btn_subscribe",
            EventType.EventName.IssueSubscribe.toString(), null, "0", "0", "0");
        }
      }
    });

    // While a preview is downloading or downloaded, opens it with true. In the download, buy-now
    // and purchase states it calls downloadIssue with true, the same flag openIssue gets for
    // previews, and refreshes the buttons. In other states it does nothing.
    thirdButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (operationListener != null) {
          if (currentState == IssueController.DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW ||
              currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW ||
              currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW ||
              currentState == IssueController.DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW)
            operationListener.openIssue(issue, true);
          else if (currentState == IssueController.DownloadState.STATE_DOWNLOAD ||
                   currentState == IssueController.DownloadState.STATE_BUY_NOW ||
                   currentState == IssueController.DownloadState.STATE_PURCHASE) {
            operationListener.downloadIssue(issue, true);
            updateButtons("btnthird click Issue firsttablet item",  false);

          }
        }
      }
    });

    // Closes the popup before the confirmation starts. It passes false, where the thumbnail path
    // for a downloading issue passes true.
    deleteButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        hidePopupMenu();
        CategoryNames.confirmDelete(getContext(), issue, operationListener, issueManager, false);
      }
    });
  }

  @Override
  public void dismissPopup() {
    // Checks visibility so the hide animation does not replay on a popup that is already hidden.
    if (popupOperations.getVisibility() == View.VISIBLE)
      hidePopupMenu();
  }
  /**
   * Stores the spacing values first, because setLayout reads them from the fields.
   */
  public void applyLayout(Point size, int gap, int offsetX, int margin) {
    this.gap = gap;
    this.offsetX = offsetX;
    this.margin = margin;
    setLayout(size);
  }

  @Override
  public void setLayout(Point size) {
    // offsetX is applied as the view's X translation, not as a layout margin.
    setX(this.offsetX);
    // Spans three cells and the two gaps between them, minus margin. For example, size.x=200,
    // gap=16 and margin=10 give 600+32-10 = 622 px.
    rootView.getLayoutParams().width = 3 * size.x + 2 * gap - margin;
    // Root and thumbnail container are both 5 dp taller than the cell, converted to pixels for the
    // current density.
    rootView.getLayoutParams().height = size.y+  ScreenUtil.dpToPx(getContext(), 5);
    thumbContainer.getLayoutParams().height = size.y+ ScreenUtil.dpToPx(getContext(), 5);
    // Thumbnail width follows from the cell height: size.y=300 gives (300-20)/1.3556582 ≈ 206.5,
    // cast down to 206 px.
    thumbContainer.getLayoutParams().width=(int) ((size.y-20) / 1.3556582f);

  }

  @Override
  protected void showIssue(Issue issue) {
    // A null issue leaves every view unchanged.
    if (issue != null) {
      imageLoader.displayImage(issue.getCoverImageUrl(), thumbImage);
      nameText.setText(issue.getIssueName());
      // Without a billing account the price stays hidden. updateButtons then only toggles the
      // price where the account is set.
      if (issue.getBillingAccount() != null)
        priceText.setText(issue.getBillingAccount());
      else
        priceText.setVisibility(GONE);
      // The third button is enabled only when the issue has previews. updateButtons may later
      // enable or disable it again for the state.
      setButtonState(thirdButton, issue.isHasPreviews());
      if(issue.getDetail() != null) {
        descriptionText.setText(issue.getDetail());
      }
    }
  }

  /**
   * Disabled buttons are also dimmed to 30% alpha; enabled ones are fully opaque.
   */
  private void setButtonState(Button button, boolean enable) {
    if (enable) {
      button.setEnabled(true);
      button.setAlpha(1f);
    } else {
      button.setEnabled(false);
      button.setAlpha(0.3f);
    }
  }

  @Override
  public void updateButtons(String fromContext,boolean addToSubscription) {
    // Re-enabled on every call, so the second button is disabled only while the DOWNLOADED branch
    // below applies.
    setButtonState(secondButton, true);
    // Recomputed from the identifier and digital price. The click handlers read this cached value,
    // not the manager, so it is only as fresh as the last call here. addToSubscription is not read
    // in this method.
    currentState = issueManager.getIssueState(issue.getIdentifier(), issue.getDigitalPrice());
    Log.e("IssueItem", "issue " + issue.getIssueName() + ", curState=" + currentState + "info: " + fromContext);
    // Preparing states fade in an indeterminate spinner and disable the third button. The price
    // stays visible only when preparing a purchase preview.
    if (currentState == IssueController.DownloadState.STATE_PREPARING ||
      currentState == IssueController.DownloadState.STATE_DOWNLOAD_PREPARING_PREVIEW ||
      currentState == IssueController.DownloadState.STATE_PURCHASE_PREPARING_PREVIEW) {
      if (issue.getBillingAccount() != null)
        priceText.setVisibility(currentState == IssueController.DownloadState.STATE_PURCHASE_PREPARING_PREVIEW ? VISIBLE : GONE);
      operationsButton.setVisibility(View.GONE);
      setButtonState(firstButton, true);
      setButtonState(thirdButton, false);
      progressButton.resetIcon();
      fadeIn(progressButton);
      progressButton.setIndeterminate(true);
      progressButton.showProgress(true);

    } else if (currentState == IssueController.DownloadState.STATE_DOWNLOADING) {
      if (issue.getBillingAccount() != null)
        priceText.setVisibility(GONE);
      firstButton.setText(getResources().getString(R.string.ViewText));
      operationsButton.setVisibility(View.GONE);
      setButtonState(firstButton, true);
      setButtonState(thirdButton, false);
      progressButton.setVisibility(VISIBLE);
      progressButton.setIndeterminate(false);
      progressButton.showProgress(true);
      progressButton.setProgress(0);

    }  else if (currentState == IssueController.DownloadState.STATE_DOWNLOADED) {
      if (issue.getBillingAccount() != null)
        priceText.setVisibility(GONE);
      operationsButton.setVisibility(View.VISIBLE);
      firstButton.setText(getResources().getString(R.string.ViewText));
      setButtonState(secondButton, false);
      setButtonState(thirdButton, false);
      setButtonState(firstButton, true);
      if (progressButton.getVisibility() == VISIBLE) {
        progressButton.onProgressCompleted();
        progressButton.showProgress(false);
        postDelayed(new Runnable() {
          @Override
          public void run() {
            fadeOut(progressButton);
          }
        }, 2000);
      }
    } else if (currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW ||
      currentState == IssueController.DownloadState.STATE_PURCHASE_DOWNLOADING_PREVIEW) {
      if (currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADING_PREVIEW) {
        if (issue.getBillingAccount() != null)
          priceText.setVisibility(GONE);
        firstButton.setText(getResources().getString(R.string.DownloadText));
      } else {
        if (issue.getBillingAccount() != null)
          priceText.setVisibility(VISIBLE);
        firstButton.setText(getResources().getString(R.string.BuyNowText));
      }
      operationsButton.setVisibility(View.GONE);
      setButtonState(thirdButton, true);
      setButtonState(firstButton, true);
      progressButton.setVisibility(VISIBLE);
      progressButton.setIndeterminate(false);
      progressButton.showProgress(true);
      progressButton.setProgress(0);
    } else if (currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW ||
      currentState == IssueController.DownloadState.STATE_PURCHASE_DOWNLOADED_PREVIEW) {
      if(currentState == IssueController.DownloadState.STATE_DOWNLOAD_DOWNLOADED_PREVIEW){
        priceText.setVisibility(GONE);
        firstButton.setText(getResources().getString(R.string.DownloadText));
      }else {
        if (issue.getBillingAccount() != null)
          priceText.setVisibility(VISIBLE);
        firstButton.setText(getResources().getString(R.string.BuyNowText));
      }

      operationsButton.setVisibility(View.VISIBLE);
      setButtonState(thirdButton, true);
      setButtonState(firstButton, true);
      if (progressButton.getVisibility() == VISIBLE) {
        progressButton.onProgressCompleted();
        progressButton.showProgress(false);
        postDelayed(new Runnable() {
          @Override
          public void run() {
            fadeOut(progressButton);
          }
        }, 2000);
      }
    } else if (currentState == IssueController.DownloadState.STATE_DOWNLOAD) {
      if (issue.getBillingAccount() != null)
        priceText.setVisibility(GONE);
      firstButton.setText(getResources().getString(R.string.DownloadText));
      setButtonState(firstButton, true);
      operationsButton.setVisibility(View.GONE);
      progressButton.setVisibility(INVISIBLE);
    }  else if (currentState == IssueController.DownloadState.STATE_BUY_NOW ||
                 currentState == IssueController.DownloadState.STATE_PURCHASE) {
      if (issue.getBillingAccount() != null)
        priceText.setVisibility(VISIBLE);
      firstButton.setText(getResources().getString(R.string.BuyNowText));
      operationsButton.setVisibility(View.GONE);
      progressButton.setVisibility(GONE);
    }
    // Runs after every branch because labels were just loaded from resources in mixed case. A
    // state matching no branch keeps its previous labels but is still uppercased.
    firstButton.setText(firstButton.getText().toString().toUpperCase());
    secondButton.setText(secondButton.getText().toString().toUpperCase());
  }

  private void showPopupMenu() {
    // Scales from nothing to full size around a pivot at 80% of the popup's width and 20% of its
    // height, combined with a fade-in.
    ScaleAnimation sa = new ScaleAnimation(
      0, 1f,
      0, 1f,
      Animation.RELATIVE_TO_SELF, 0.8f,
      Animation.RELATIVE_TO_SELF, 0.2f
    );
    AlphaAnimation aa = new AlphaAnimation(0f, 1f);
    AnimationSet as = new AnimationSet(true);
    as.addAnimation(aa);
    as.addAnimation(sa);
    // Set on the AnimationSet, so both the fade and the scale run for 150 ms.
    as.setDuration(150);
    // Made visible before the animation starts, so it is drawn while growing.
    popupOperations.setVisibility(VISIBLE);
    popupOperations.startAnimation(as);
  }

  private void hidePopupMenu() {
    // The reverse of showPopupMenu, with the same pivot and duration, ending at zero size and full
    // transparency.
    ScaleAnimation sa = new ScaleAnimation(
      1f, 0f,
      1f, 0f,
      Animation.RELATIVE_TO_SELF, 0.8f,
      Animation.RELATIVE_TO_SELF, 0.2f
    );
    AlphaAnimation aa = new AlphaAnimation(1f, 0f);
    AnimationSet as = new AnimationSet(true);
    as.addAnimation(aa);
    as.addAnimation(sa);
    as.setDuration(150);
    // INVISIBLE instead of GONE, so the popup keeps its space and the surrounding layout does not
    // shift.
    popupOperations.setVisibility(INVISIBLE);
    popupOperations.startAnimation(as);
  }

  /**
   * Used only for the preparing spinner: made visible, then faded in over 150 ms.
   */
  private void fadeIn(View v) {
    AlphaAnimation aa = new AlphaAnimation(0, 1);
    aa.setDuration(150);
    v.setVisibility(VISIBLE);
    v.startAnimation(aa);
  }

  /**
   * Ends INVISIBLE, so a later state that sets the progress button VISIBLE shows it again in the
   * same place.
   */
  private void fadeOut(View v) {
    AlphaAnimation aa = new AlphaAnimation(1, 0);
    aa.setDuration(150);
    v.setVisibility(INVISIBLE);
    v.startAnimation(aa);
  }

  /**
   * Exposes the first action button so callers outside this view can reach it.
   */
  public Button getBtnFirst() {
    return firstButton;
  }
}
