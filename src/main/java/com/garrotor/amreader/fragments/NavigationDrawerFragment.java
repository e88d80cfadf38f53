/*
 * Builds the app's side navigation drawer. It has a header showing the signed-in user's name and
 * email, or a sign-in prompt, and a RecyclerView menu that switches between a base list and an
 * account list. onAttach takes the host activity as the menu listener and creates the UserManager;
 * onCreateView then builds baseItems and accountItems, and setupMenus hands them with visibleItems
 * to a NavigationDrawerAdapter. Taps on the list go through onMenuItemClicked, which maps each
 * title to a menu id for the activity, opens a web page, shows an account dialog or asks to sign
 * out. lastSelectedPosition and currentPosition decide which row stays highlighted after a tap.
 */
package com.garrotor.amreader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotor.amreader.DialogFragment.DialogChangeYourName;
import com.garrotor.amreader.ReaderApplication;
import com.garrotor.amreader.RecyclerItemClickListener;
import com.garrotor.amreader.activity.WebViewActivity;
import com.garrotor.amreader.adapters.NavigationDrawerAdapter;
import com.garrotor.amreader.callbacks.AccountCallback;
import com.garrotor.amreader.dialogs.CustomDialog;
import com.garrotor.amreader.fragments.accountSetting.ChangePassFragment;
import com.garrotor.amreader.fragments.accountSetting.SignInFragment;
import com.garrotor.amreader.image.ImageLoaderHelper;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.settings.ReaderSettings;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.UserInfo;
import com.garrotor.android.core.model.rss.account_management;
import com.garrotor.android.core.model.rss.voucher_redemption;
import com.garrotor.android.core.serviceAPI.ServiceConstants;
import com.garrotor.android.core.user.UserManager;
import com.garrotor.app3063.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends BaseFragment implements DialogChangeYourName.OnNameChangedListener {

    private static final String TAG = NavigationDrawerFragment.class.getSimpleName();

    /**
     * Set in onAttach to the host activity; signOut and the sign-in path also cast it to
     * AccountCallback, so the activity must implement that interface too.
     */
    private Context context;
    /**
     * Host activity, cast in onAttach; a host that does not implement OnMenuItemSelectedListener
     * fails there with a ClassCastException.
     */
    private OnMenuItemSelectedListener listener;
    private UserManager userManager;

    // Drawer header views
  private ImageView topDrawerImage;
  private TextView colorOverlayView;

    private TextView userNameView;
    private TextView userEmailView;
    private ImageView switchButton;

    private RecyclerView recyclerView;
    private NavigationDrawerAdapter menuAdapter;
    /**
     * Row that stays highlighted; it only moves for entries kept as the current screen, so
     * onMenuItemClicked can move the highlight back here after the other entries.
     */
    private int lastSelectedPosition = 0;
    /**
     * Row last tapped, taken from the adapter position in the click listener.
     */
    private int currentPosition = 0;
    /**
     * Read through isBaseMenu; true while the base list is shown and false while the account list
     * is shown; flipped by onUserContainerClick and reset by signOut.
     */
    private boolean baseMenuShown = true;

    /**
     * The list the adapter displays; the click listener indexes it by adapter position, so it has
     * to be the same list instance that is passed to the adapter.
     */
    public List<NavigationDrawerAdapter.MenuItem> visibleItems = new ArrayList<NavigationDrawerAdapter.MenuItem>();
    /**
     * Built in onCreateView from ACCOUNT_ITEMS, all with type SECTION_TYPES[1] and mode 0.
     */
    public List<NavigationDrawerAdapter.MenuItem> accountItems = new ArrayList<NavigationDrawerAdapter.MenuItem>();
    /**
     * Built in onCreateView: the first eight MENU_ITEMS titles, a separator with mode 1, then
     * settings, all with type SECTION_TYPES[0].
     */
    public List<NavigationDrawerAdapter.MenuItem> baseItems = new ArrayList<NavigationDrawerAdapter.MenuItem>();

    // types
    protected static final int[] SECTION_TYPES = {0, 1};
    // menu items need to show.
    protected static final int[] MENU_ITEMS = {R.string.txt_store, R.string.txt_my_library, R.string.txt_my_bookmarks,
            R.string.txt_last_read_article, R.string.txt_latest_news, R.string.txt_more_magazines_by_us,
            R.string.txt_voucher_redemption, R.string.txt_account_management, R.string.txt_settings};

    // Account items
    protected static final int[] ACCOUNT_ITEMS = {R.string.txt_change_your_name,
            R.string.txt_change_password,R.string.txt_sign_out};

    /**
     * interface for navigation drawer
     */
    public interface OnMenuItemSelectedListener {
        /**
         * support interface for activity propagation.
         */
        void onMenuItemSelected(String menuId);
    }

    /**
     * Callback from DialogChangeYourName; does nothing when no user is stored, otherwise stores
     * the new first and last name and redraws the header.
     */
    @Override
    public void updateUserName(String firstName, String lastName) {
        UserInfo userInfo = userManager.getUserInfo();
        if (userInfo != null) {
            userInfo.setFirstName(firstName);
            userInfo.setLastName(lastName);
            userManager.saveUserInfo(userInfo);
            showUserInfo(userInfo.getFirstName() + " " + userInfo.getLastName(), userInfo.getEmail());
            userManager.saveUserInfo(userInfo);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (OnMenuItemSelectedListener) activity;
        this.context = activity;
        // Created here, before onCreateView, because refreshUserState, reached through setupMenus,
        // reads the stored user from it.
        userManager = new UserManager(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        switchButton = (ImageView) view.findViewById(R.id.btn_switch_menu);
        userNameView = (TextView) view.findViewById(R.id.tv_user_name);
        userEmailView = (TextView)view.findViewById(R.id.tv_user_email);
        topDrawerImage = (ImageView) view.findViewById(R.id.img_top_drawer);
        colorOverlayView = (TextView) view.findViewById(R.id.tv_top_drawer_color_overlay);
    // The '#' is prefixed because Color.parseColor expects a hex string starting with it; a value
    // it cannot parse throws IllegalArgumentException here.
    colorOverlayView.setBackgroundColor(Color.parseColor("#" + ServiceConstants.THEME_COLOR));
      ImageLoaderHelper.displayImage("drawable://" + R.drawable.nav_header_image, topDrawerImage);
        // The arrow takes no taps of its own; switching lists is driven by the listener on
        // layout_user_container.
        switchButton.setEnabled(false);
        switchButton.setFocusable(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // add items for base items
        baseItems.clear();
        // Both lists are cleared so that building them again for a recreated view does not
        // duplicate entries.
        accountItems.clear();
        // Stops one short of the end so settings can follow the separator: with nine MENU_ITEMS
        // this adds indexes 0 to 7, the separator lands at row 8 and settings at row 9.
        for (int i = 0; i < MENU_ITEMS.length - 1; i++) {
            baseItems.add(new NavigationDrawerAdapter.MenuItem(getString(MENU_ITEMS[i]),
                    SECTION_TYPES[0], 0));
        }
        // add separator item before the settings item
        baseItems.add(new NavigationDrawerAdapter.MenuItem(null,
                SECTION_TYPES[0], 1));
        // setting item should be the last in menu
        baseItems.add(new NavigationDrawerAdapter.MenuItem(getString(MENU_ITEMS[MENU_ITEMS.length - 1]),
                SECTION_TYPES[0], 0));

        for (int i = 0; i < ACCOUNT_ITEMS.length; i++) {
            accountItems.add(new NavigationDrawerAdapter.MenuItem(getString(ACCOUNT_ITEMS[i]),
                    SECTION_TYPES[1], 0));
        }

        // Must run after both lists are filled, since the adapter is given them as they stand.
        setupMenus();
        view.findViewById(R.id.layout_user_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserContainerClick(v);
            }
        });

        // Add touch event for menu items
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                // The position comes from the adapter, so it is an index into visibleItems.
                NavigationDrawerAdapter.MenuItem item = visibleItems.get(position);
                if (item.isEnabled()) {
                    currentPosition = position;

                    // Only base-list rows with mode 0 move the highlight; the separator (mode 1)
                    // and account rows never do.
                    if (item.getType() == SECTION_TYPES[0] &&
                            item.getMode() == 0) {
                        if (currentPosition != lastSelectedPosition) {

                            menuAdapter.changeSelection(
                                    lastSelectedPosition,
                                    currentPosition);

                        }

                        // For these five entries lastSelectedPosition keeps the previous row, and
                        // onMenuItemClicked moves the highlight back. For example, with My Library
                        // at row 1 selected, tapping Settings at row 9 calls changeSelection(1,
                        // 9), then the settings branch calls changeSelection(9, 1) and row 1 is
                        // highlighted again.
                        if (!item.getTitle().equals(
                                getString(R.string.txt_last_read_article))
                                && !item.getTitle().equals(
                                getString(R.string.txt_more_magazines_by_us))
                                && !item.getTitle().equals(
                                getString(R.string.txt_voucher_redemption))
                                && !item.getTitle().equals(
                                getString(R.string.txt_account_management))
                                && !item.getTitle().equals(
                                getString(R.string.txt_settings)))
                          lastSelectedPosition = currentPosition;
                    }
                    // Called for every enabled row, account rows included, whether or not the
                    // highlight moved.
                    onMenuItemClicked(item.getTitle());
                }
            }
        }));

        return view;
    }

    /**
     * visibleItems starts as the base list; the adapter receives all three lists and switches what
     * it shows through setBaseMenu.
     */
    private void setupMenus() {
        //reinit menuItems.
        visibleItems.addAll(baseItems);
        // add new visible items to adapter
        menuAdapter = new NavigationDrawerAdapter(visibleItems, baseItems, accountItems);

        // enable base menu as first time initialization
        menuAdapter.setBaseMenu(isBaseMenu());

        // Store, library, voucher, account management and settings are enabled outright. Bookmarks
        // and last-read get their state from checkBookmarks and enableLastReadItem, and the host
        // can change any entry through setMenuItemState.
        menuAdapter.setItemState(getString(R.string.txt_store), true);
        menuAdapter.setItemState(getString(R.string.txt_my_library), true);
        menuAdapter.setItemState(getString(R.string.txt_voucher_redemption), true);
        menuAdapter.setItemState(getString(R.string.txt_account_management), true);
        menuAdapter.setItemState(getString(R.string.txt_settings), true);

        // default selection index.
        menuAdapter.setSelectedPosition(currentPosition);

        recyclerView.setAdapter(menuAdapter);
        // Sets the header and loggedIn before any tap can reach onUserContainerClick.
        refreshUserState();
        // Runs asynchronously; the bookmarks entry changes state only when the scan finishes.
        checkBookmarks();
        enableLastReadItem();
    }

    /**
     * Can handle menu item click.
     *
     */
    public void onMenuItemClicked(String menu) {

        // Stays null for the two web-page entries, the three social titles and sign-out, and the
        // listener at the end still receives that null.
        String menuId = null;
        if (menu.equalsIgnoreCase(getString(R.string.txt_store))) {
            menuId = "MENU_ITEM_ISSUE_LIST";
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_content))) {
            menuId = "MENU_ITEM_CONTENT";
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_my_library))) {
            menuId = "MENU_ITEM_MY_LIBRARY";
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_my_bookmarks))) {
            menuId = "MENU_ITEM_BOOKMARK";
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_last_read_article))) {
            menuId = "MENU_ITEM_ISSUE_VIEW";
            // The highlight set by the click listener moves back to lastSelectedPosition, because
            // this entry is not kept as the current screen.
            menuAdapter.changeSelection(currentPosition,
                    lastSelectedPosition);
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_latest_news))) {
            menuId = "MENU_ITEM_LATEST_NEWS";
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_more_magazines_by_us))) {
            menuId = "MENU_ITEM_MORE_MAGAZINES";
            menuAdapter.changeSelection(currentPosition,
                    lastSelectedPosition);
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_youtube))) {
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_instagram))) {
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_pinterest))) {
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_voucher_redemption))
                || menu.equals(NavigationDrawerAdapter.VOUCHER_REDEMPTION_TITLE)) {
          // Besides the localized title compared ignoring case, this branch also matches
          // NavigationDrawerAdapter.VOUCHER_REDEMPTION_TITLE compared exactly; without voucher
          // data the fixed portal address is used.
          voucher_redemption voucherRedeemption = ReaderApplication.getInstance().getVoucherRedemption();
            String
                    redemptionUrl =
                    voucherRedeemption != null ? formatUrl(voucherRedeemption.getUrl()) :
                                      "http://www.reader-portal.example/";
            openWebsite(redemptionUrl);

            // reset selection to last selected position.

            menuAdapter.changeSelection(currentPosition,
                    lastSelectedPosition);
        }

        else if (menu.equals(context.getString(R.string.txt_account_management))
                || menu.equals(NavigationDrawerAdapter.ACCOUNT_MANAGEMENT_TITLE)) {
          // Falls back to the fixed portal address when the application has no account
          // management data.
          account_management
                    accountManagement =
                        ReaderApplication.getInstance().getAccountManagement();
            // Unlike the other branches, the title match here is case-sensitive, against both the
            // localized string and ACCOUNT_MANAGEMENT_TITLE.
            String
                    accountManageUrl =
                    (accountManagement != null ? formatUrl(accountManagement.getUrl()) :
                              "http://www.reader-portal.example/");
            openWebsite(accountManageUrl);

            // reset selection to last selected position.

            menuAdapter.changeSelection(currentPosition,
                    lastSelectedPosition);
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_settings))) {
            menuId = "MENU_ITEM_SETTINGS";

            menuAdapter.changeSelection(currentPosition,
                    lastSelectedPosition);
        }  else if (menu.equalsIgnoreCase(getString(R.string.txt_change_password))) {
          // Both account dialogs return early, so the host listener is not called for them.
          ChangePassFragment fragment = new ChangePassFragment();
          fragment.show(getFragmentManager(), "tag");
          return;
        }  else if (menu.equalsIgnoreCase(getString(R.string.txt_change_your_name))) {
          DialogChangeYourName fragment = new DialogChangeYourName();
          fragment.show(getFragmentManager(), "tag");
          // The listener is registered right after show; the dialog reports back through
          // updateUserName.
          fragment.setOnNameChangedListener(this);
          return;
        } else if (menu.equalsIgnoreCase(getString(R.string.txt_sign_out))) {
           // This only shows the confirmation; sign-out itself happens in signOut when the user
           // confirms, and the listener below is still called with a null id.
           showSignOutDialog();
        }
        listener.onMenuItemSelected(menuId);
    }

    private String formatUrl(String url) {
        String formatedUrl = null;
        if (url != null && !url.isEmpty()) {

            Log.d("NAVI", "befor: "+url.indexOf("http"));
            // Any value where "http" is missing, or appears only later in the string, gets the
            // prefix.
            if (url.indexOf("http") == -1 || url.indexOf("http") != 0) {

                formatedUrl = "http://" + url;
            } else{
                formatedUrl = url;
            }
            Log.d("NAVI", "before add http: " + url + ", after add: " + formatedUrl);
        }

        return formatedUrl;
    }

    /**
     * When signed in, a tap flips between the base and account lists and rotates the arrow. When
     * signed out, it asks the host to show its login screen.
     */
    private void onUserContainerClick(View view){
        if(loggedIn) {
            Log.e("NavigationFrag", " isBaseMenu " + isBaseMenu());
            // rotate switch button and switch to account menu.
            menuAdapter.setBaseMenu(!isBaseMenu());
            Animation anim = null;
            if (isBaseMenu()) {
                for (NavigationDrawerAdapter.MenuItem item : accountItems) {

                    menuAdapter.setItemState(item.getTitle(), true);
                }
                anim =
                        AnimationUtils.loadAnimation(getActivity(),
                                R.anim.anim_rotate_from_0_to_180);
                baseMenuShown = false;
            } else {
                anim =
                        AnimationUtils.loadAnimation(getActivity(),
                                R.anim.anim_rotate_from_180_to_0);
                baseMenuShown = true;
            }
            // clearAnimation drops any rotation still attached to the arrow before the new one is
            // set and started.
            switchButton.clearAnimation();
            switchButton.setAnimation(anim);

            anim.start();

        } else {
            // The cast requires the host activity to implement AccountCallback; the host is then
            // sent "MENU_ITEM_LOGIN" to show its sign-in screen.
            SignInFragment signInFragment = SignInFragment.newInstance(context, (AccountCallback)context);
            signInFragment.setFlag(1);
            listener.onMenuItemSelected("MENU_ITEM_LOGIN");
        }
    }

    /**
     * Opens the page in WebViewActivity, passing the address under the "url" extra.
     */
    private void openWebsite(String theUrl) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", theUrl);

        Log.i(TAG, "Open website");
        startActivity(intent);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * enable Last Read item if user has last read
     */
    private void enableLastReadItem() {
        // The stored id must be non-null, as isEmpty is called on it. The entry is only ever
        // enabled here, for a non-empty id whose issue is downloaded, and never disabled.
        String lastIssueId = new ReaderSettings(context).getLastReadIssueId();
        if (!lastIssueId.isEmpty() &&
                IssueController.getInstance(context).isDownloaded(lastIssueId)) {
            menuAdapter.setItemState(getString(R.string.txt_last_read_article), true);
        }

    }

    /**
     * Set by refreshUserState; onUserContainerClick reads it to choose between switching lists and
     * opening sign-in.
     */
    private boolean loggedIn = false;
    /**
     * Public so the host can redraw the header when the stored user changes; both branches make
     * the switch arrow visible again, including after signOut hid it.
     */
    public void refreshUserState(){

        // populate views.
        UserInfo userInfo = userManager.getUserInfo();

        if (userInfo == null) {
            switchButton.setVisibility(View.VISIBLE);
            loggedIn = false;
            // Empty strings make showUserInfo show the sign-in prompt.
            showUserInfo("", "");
        }else {
            switchButton.setVisibility(View.VISIBLE);
            loggedIn = true;
            showUserInfo(userInfo.getFirstName() + " " + userInfo.getLastName(),userInfo.getEmail());

        }
    }

    private void showUserInfo(String name, String email) {
        // An empty email alone selects the prompt, which shows the uppercased sign_in_text and
        // hides the email line; name is checked for null, but email must not be null.
        if (name == null || email.isEmpty()) {
            userEmailView.setVisibility(View.GONE);
            userNameView.setText(getString(R.string.sign_in_text).toUpperCase());
        } else {
            userEmailView.setVisibility(View.VISIBLE);
            // Writes the formatted name straight into userNameView instead of returning it.
            formatDisplayName(name);
            userEmailView.setText(email);
        }
    }

    /**
     * Capitalize the first character of each word, make rest of name become lowercase
     * "JANE DOE" -> "Jane Doe "
     * "jane doe" -> "Jane Doe "
     *
     * @param fullName
     */
    private void formatDisplayName(String fullName){
        // Splitting on single spaces yields empty pieces for runs of spaces, which the isEmpty
        // check skips, so "a  b" becomes "A B " with one trailing space.
        String[] values = fullName.split(" ");
        StringBuilder formatedName = new StringBuilder();
        for (int i=0; i < values.length; i++) {
          String value = values[i];
          StringBuilder formatedValue = new StringBuilder(value.toLowerCase());
            if(!formatedValue.toString().isEmpty()) {
              formatedValue.setCharAt(0, Character.toUpperCase(formatedValue.charAt(0)));
                formatedName.append(formatedValue.toString() + " ");
            }
        }
        userNameView.setText(formatedName.toString());
    }

    private void checkBookmarks() {
        // The scan runs off the main thread, and its result enables or disables the bookmarks
        // entry.
        new BookmarkCheckTask(context).execute();
    }

    /**
     * Reflects baseMenuShown only; inside onUserContainerClick the adapter's own flag is flipped
     * before this field follows.
     */
    public boolean isBaseMenu() {
        return baseMenuShown;
    }

    /**
     * These three methods delegate to menuAdapter, so they work only after onCreateView has built
     * it.
     */
    public void setMenuItemState(String menuItem, boolean isEnable) {
        menuAdapter.setItemState(menuItem, isEnable);
    }

    public void setMenuItemStateWithLabel(String menuItem, boolean isEnable, String newLabel) {
        menuAdapter.setItemStateWithLabel(menuItem, isEnable, newLabel);
    }

    /**
     * A null id is ignored.
     */
    public void selectMenuItem(String menuId){
        if(menuId != null){
            menuAdapter.selectItem(menuId);
        }
    }

    /**
     * Answers whether any stored issue has at least one bookmark.
     */
    public class BookmarkCheckTask extends AsyncTask<Void, Void, Boolean> {
        Context context;

        public BookmarkCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stops at the first issue with a bookmark; a null issue list returns false, and a
            // null bookmark list counts as none for that issue.
            ArrayList<String> issues = IssueDatabase.getInstance(context).getIssueIds();
            if (issues == null) {
                return false;
            }
            for (int i = 0; i < issues.size(); i++) {
                String issueId = issues.get(i);

                ArrayList<Story> bookmarks = IssueDatabase.getInstance(context).getBookmarks(issueId);
                if (bookmarks != null) {
                    if (bookmarks.size() > 0)
                        return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs on the main thread after the scan; the string comes from the task's context, as
            // the fragment may have left its activity by then.
            menuAdapter.setItemState(context.getString(R.string.txt_my_bookmarks),
                    result.booleanValue());

        }
    }

    /**
     * The confirm button calls signOut before dismissing; cancel only dismisses.
     */
    private void showSignOutDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(context.getString(R.string.btnSignout_issueList))
                .setMessage(context.getString(R.string.dialog_confirm_signout));
        builder.setPositiveButton(context.getString(R.string.SignOut),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signOut();
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getString(R.string.CancelText),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Turns the arrow back, resets the drawer to the base list, hides the arrow, then lets the
     * host finish sign-out through AccountCallback; the header is redrawn only when
     * refreshUserState is called.
     */
    private void signOut(){
        Animation anim =
                AnimationUtils.loadAnimation(getActivity(),
                        R.anim.anim_rotate_from_180_to_0);

        switchButton.clearAnimation();
        switchButton.setAnimation(anim);
        anim.start();
        // Resets both the adapter's flag and baseMenuShown so they agree for the next toggle.
        menuAdapter.setBaseMenu(true);
        baseMenuShown = true;

        if (switchButton.getVisibility() == View.VISIBLE) {
            switchButton.setVisibility(View.GONE);
        }

        ((AccountCallback) context).onSignOut();
    }
}
