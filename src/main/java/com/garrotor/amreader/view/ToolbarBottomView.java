package com.garrotor.amreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrotor.amreader.HomeActivity;
import com.garrotor.amreader.customizeView.RelativeLayoutRipple;
import com.garrotor.amreader.customizeView.TextViewRipple;
import com.garrotor.amreader.dialogs.FontSizeDialog;
import com.garrotor.android.core.images.ImageDisplayer;
import com.garrotor.android.core.settings.ReaderSettings;
import com.garrotor.android.core.model.Issue;
import com.garrotor.app3063.R;

/**
 * Sub-view for the overall toolbar. Contains all the buttons and indicators at the bottom.
 * Has multiple modes, such as PDF, etc.
 * Clicks are passed on to the registered callback.
 */
public class ToolbarBottomView extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = ToolbarBottomView.class.getSimpleName();
    private Context context;


    //handles interactions from the interior views
    private ToolbarCallback callback;

    private ImageView switchReadImage;
    private View separatorOne;
    private ImageView fontSizeImage;
    View rootView;
    RelativeLayoutRipple readModeLayout;
    private ImageView dayNightImage;

    // 0 = day, 1 = night
    private int dayNightMode;
    private RelativeLayout toolbarLayout;
    private RelativeLayout previewLayout;

    private View separatorTwo;
    private View separatorThree;
    private View separatorFour;
    private ReaderSettings settings;
    private boolean hasIssue;
    private ImageView bookmarkImage;
    private ImageView shareImage;



    private TextViewRipple readIndicator;

    // 0 = text, 1 = pdf
    private int viewMode;
    private Issue currentIssue;

    /**
     * Notifies the callback that the read mode should be toggled
     */
    private void notifyReadModeToggle() {
        if (callback != null) {
            callback.onReadModeToggled();
        }

    }

    /**
     * Notifies the callback that the day-night mode should be toggled
     */
    private void notifyDayNightToggle() {
        if (callback != null) {
            callback.onDayNightToggled();
        }
    }
    private void notifyPreviewClick(Issue issue) {
        if (callback != null) {
            callback.onPreviewSelected(issue);
        }
    }

    public ToolbarBottomView(Context context) {
        super(context);
        initView(context);
    }

    public ToolbarBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToolbarBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        Log.e("IssueViewerfrag","initUI bottom view create View");
        rootView = LayoutInflater.from(context).inflate(R.layout.toolbar_bottom_view, this);

        switchReadImage = (ImageView) rootView.findViewById(R.id.img_switch_read);
        readModeLayout = (RelativeLayoutRipple) rootView.findViewById(R.id.ln_first);
        readModeLayout.setOnClickListener(this);
        dayNightImage = (ImageView) rootView.findViewById(R.id.img_switch_day_night);
        dayNightImage.setOnClickListener(this);
        fontSizeImage = (ImageView) rootView.findViewById(R.id.img_switch_font_size);
        fontSizeImage.setOnClickListener(this);
        previewLayout = (RelativeLayout) rootView.findViewById(R.id.rl_toolbar_preview);
        previewLayout.setOnClickListener(this);
        toolbarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_toolbar);

        separatorOne = rootView.findViewById(R.id.view1);
        separatorTwo = rootView.findViewById(R.id.view2);
        separatorThree = rootView.findViewById(R.id.view3);
        separatorFour = rootView.findViewById(R.id.view4);
        bookmarkImage = (ImageView) rootView.findViewById(R.id.img_bookmark);
        bookmarkImage.setOnClickListener(this);
        shareImage = (ImageView) rootView.findViewById(R.id.img_share);
        shareImage.setOnClickListener(this);

        readIndicator = (TextViewRipple) rootView.findViewById(R.id.txt_switch_read_indicator);
        // The preview strip starts hidden and only appears once setSelectedIssue is called with a
        // selected issue.
        hidePreview();

        // Reads the stored day/night mode so updateModeViews can pick the matching icon; before
        // this runs dayNightMode is 0 (day).
        initSettings();

    }

    public void setIndicator(int numItems) {
        readIndicator.setVisibility(VISIBLE);
        readIndicator.setText(String.valueOf(numItems));
        // Counts of 0 or 1 hide the indicator, so it only shows when there is more than one item.
        if (numItems <= 1) {
            readIndicator.setVisibility(GONE);
        }else{
            readIndicator.setVisibility(VISIBLE);
        }
        Log.e(TAG, "txtIndicator base-on read mode");
        // A hidden read-mode switch always hides the indicator, whatever the count; setViewMode
        // hides that switch in both modes 0 and 1.
        if (switchReadImage.getVisibility() == GONE){
            readIndicator.setVisibility(GONE);
        }
        Log.e(TAG, "txtIndicator visible and text: " + readIndicator.getVisibility() + "|" + readIndicator.getText().toString());
    }

    /**
     * Convenience method to set multiple variables in the current class.
     * @param viewMode The view mode (text or pdf)
     * @param readerMode The reader mode (text or pdf)
     */
    public void setModes(int readerMode, int viewMode) {
        this.viewMode = viewMode;

        updateModeViews();

        setViewMode(readerMode);
    }

    /**
     * When isSelected is true the issue is read straight away for its cover and billing account,
     * so it must not be null.
     */
    public void setSelectedIssue(boolean isSelected, Issue primaryOrSelectedIssue) {
        this.hasIssue = isSelected;
        if (hasIssue) {
            setThumbnail_PriceIssue(primaryOrSelectedIssue);
            showPreview();
        } else {
            hidePreview();
        }
    }

    private void setThumbnail_PriceIssue(Issue selectedIssue) {
        this.currentIssue = selectedIssue;
        // A missing or empty billing account hides the price; the price view is never made visible
        // again here once hidden.
        ImageView thumb = (ImageView) rootView.findViewById(R.id.img_thumb_issue);
        TextView tvIssuePrice = (TextView) rootView.findViewById(R.id.tv_issue_price);
        new ImageDisplayer(context).displayImage(selectedIssue.getCoverImageUrl(),thumb);
        if(selectedIssue.getBillingAccount()==null||selectedIssue.getBillingAccount().isEmpty()){
            tvIssuePrice.setVisibility(View.GONE);
        }else{
            tvIssuePrice.setText(selectedIssue.getBillingAccount());
        }
    }

    private void initSettings() {
        settings = new ReaderSettings(context);
        dayNightMode = settings.getDayNightMode();
    }

    /**
     * Sets the callback so that the bottom view can notify the appropriate listeners
     * @param callback The object that implements ToolbarCallback
     */
    public void setCallback(ToolbarCallback callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        //handle button click for text/pdf mode toggle
        if (id == switchReadImage.getId()) {
            //toggle text/pdf mode
            Log.e("IssueViewerfrag","imgSwitchReadMode ");
            toggleReadMode();

        //handle click on the read mode layout
        } else if (id == readModeLayout.getId()) {
            //toggle text/pdf mode
            Log.e("IssueViewerfrag","lnReadMode ");
            toggleReadMode();

        //handle button click for day/night mode toggle
        } else if (id == dayNightImage.getId()) {
            toggleDayNight();

        //handle button click for font size dialog selection
        } else if (id == fontSizeImage.getId()) {
            // The font dialog gets the same callback as this toolbar. The context must be a
            // HomeActivity, otherwise the cast throws.
            FontSizeDialog fontSizeDialog = new FontSizeDialog();
            fontSizeDialog.setCallback(callback);
            fontSizeDialog.show(((HomeActivity)context).getSupportFragmentManager(), "Hello");

        //handle button click for bookmarking
        } else if (id == bookmarkImage.getId()) {
            Log.e(TAG, "Click Bookmark");
            // Unlike the read-mode, day/night and preview paths, bookmark and share call the
            // callback directly, so they throw if setCallback has not been called.
            callback.onBookmarkClicked();


        //handle button click for sharing
        } else if (id == shareImage.getId()) {
            Log.e(TAG, "Click imgShare");
            callback.onShareClicked();


        } else if (id == previewLayout.getId()) {
            onPreviewClick();
        }
    }

    private void onPreviewClick() {
        notifyPreviewClick(currentIssue);
    }

    /**
     * Handles a click on the day/night button.
     * Notifies listeners if callback registered and switches the icon
     */
    private void toggleDayNight() {
        notifyDayNightToggle();
        switchDayNightIcon();
    }

    /**
     * Switches between day and night mode and shows the matching icon
     */
    private void switchDayNightIcon() {
        if(dayNightMode== 0){
            dayNightMode = 1;
            dayNightImage.setImageDrawable(getResources().getDrawable(R.drawable.day_mode));
            Log.d(TAG, "day to night, display day");
        }else if(dayNightMode== 1){
            dayNightMode =0;
            dayNightImage.setImageDrawable(getResources().getDrawable(R.drawable.night_mode));
            Log.d(TAG, "night to day, display night");
        }

    }

    /**
     * The states are 1 bookmarked, 2 not bookmarked, 3 share and 4 unshare; any other value does
     * nothing. States 3 and 4 both set the same share drawable.
     */
    public void updateIconState(int state){
        switch(state){
            case 1: // bookmarked
                bookmarkImage.setSelected(true);
                break;
            case 2: // not bookmarked
                bookmarkImage.setSelected(false);
                break;
            case 3: // share
                shareImage.setImageDrawable(context.getResources().getDrawable(R.drawable.share));
                break;
            case 4: // unshare
                shareImage.setImageDrawable(context.getResources().getDrawable(R.drawable.share));
                break;
        }
    }
    /**
     * Notifies listeners that the read mode should be toggled
     */
    private void toggleReadMode() {
        notifyReadModeToggle();
    }


    /**
     * viewMode 1 hides the font and day/night controls and offers the text-mode icon; any other
     * value shows them and offers the pdf icon. The final call inverts viewMode, so calling this
     * twice in a row alternates the layout.
     */
    public void updateModeViews() {
        if (viewMode == 1) {
            Log.d(TAG, " pdf mode");
            separatorOne.setVisibility(View.GONE);
            separatorTwo.setVisibility(View.GONE);
            fontSizeImage.setVisibility(View.GONE);
            dayNightImage.setVisibility(View.GONE);

            switchReadImage.setImageDrawable(getResources().getDrawable(R.drawable.text_mode_dark));
        } else {
            // This is the same icon rule as switchDayNightIcon: day (0) shows the night icon.
            if(dayNightMode==0){
                dayNightImage.setImageDrawable(context.getResources().getDrawable(R.drawable.night_mode));
            }else{
                dayNightImage.setImageDrawable(context.getResources().getDrawable(R.drawable.day_mode));
            }
            Log.d(TAG, " text mode day? " + (dayNightMode==0));
            separatorOne.setVisibility(View.VISIBLE);
            separatorTwo.setVisibility(View.VISIBLE);

            separatorThree.setVisibility(View.VISIBLE);
            fontSizeImage.setVisibility(View.VISIBLE);
            dayNightImage.setVisibility(View.VISIBLE);
            switchReadImage.setImageDrawable(getResources().getDrawable(R.drawable.pdf_mode));

        }
        toggleViewMode();
    }

    /**
     * Change the bottom toolbar depending on the read mode inputted
     * @param readMode The mode to switch to (0 = text, 1 = pdf)
     */
    public void setViewMode(int readMode) {
        // Both modes hide the read switch, the first separator and the read-mode layout; mode 1
        // also hides the third separator. Other values change nothing.
        if (readMode == 0) {
            switchReadImage.setVisibility(View.GONE);
            separatorOne.setVisibility(View.GONE);

            Log.e("IssueViewer", "TEXT_MODE lnReadMode");
            readModeLayout.setVisibility(View.GONE);
        } else if (readMode == 1){
            switchReadImage.setVisibility(View.GONE);
            Log.e("IssueViewer", "PDF_MODE lnReadMode view3?: " + (separatorThree.getVisibility() == View.VISIBLE));
            // This only ever hides the third separator; it is shown again by updateModeViews in
            // text mode.
            if(separatorThree.getVisibility()==View.VISIBLE){
                separatorThree.setVisibility(View.GONE);
            }
            separatorOne.setVisibility(View.GONE);




            readModeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Toggles between pdf and text view mode.
     * Only for this object. Does not propagate through the application
     */
    private void toggleViewMode() {
        if(viewMode == 0){
            viewMode = 1;
        }else{
            viewMode = 0;
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void showPreview() {
        previewLayout.setVisibility(VISIBLE);
    }

    private void hidePreview(){
        previewLayout.setVisibility(GONE);
    }

    /**
     * Implemented by the host to receive toolbar actions. onFontSizeChanged is never called from
     * this view.
     */
    public static interface ToolbarCallback{
        void onReadModeToggled();
        void onDayNightToggled();
        void onBookmarkClicked();
        void onShareClicked();
        void onFontSizeChanged(int fontSize);
        void onPreviewSelected(Issue issue);
    }

}
