/*
 * Builds a help screen of icon, title and subtitle rows describing touch gestures and reader
 * modes. Two static lists of HowToItem are filled once per process. onCreate wraps them in
 * HowToAdapter instances: one adapter per list on non-phone devices, or a single combined list
 * with a divider row on phones. On non-phone devices, onCreateView and onConfigurationChanged size
 * both lists to their full content height and stop them scrolling. They then lay the lists side by
 * side in landscape or stacked in portrait. onCreate must run before onCreateView, because the
 * adapters it builds are set on the views there.
 */
package com.garrotor.amreader.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.amreader.model.HowToItem;
import com.garrotor.android.core.utils.AppUtils;
import com.garrotor.app3063.R;

import java.util.ArrayList;
import java.util.List;

public class HowToNavigateFragment extends BaseFragment {
    public static final String TAG = HowToNavigateFragment.class.getSimpleName();
    static int requestCode = 12345;
    private AbsListView rightList, leftList;
    private ListAdapter leftAdapter, rightAdapter;
    private LinearLayout navLayout;
    private View dividerLine;
    /**
     * Shared by every instance of the fragment. The four gesture rows fill positions 0 to 3 of the
     * phone list, which is what puts the divider row at position 4 in
     * HowToAdapter.getItemViewType.
     */
    private static List<HowToItem> gestureItems = new ArrayList<>();
    private static List<HowToItem> modeItems;

    static {
        gestureItems.add(new HowToItem(R.drawable.ic_about_tap_svg, R.string.how_to_tap_on_screen, R.string.how_to_tap_on_screen_sub, 1));
        gestureItems.add(new HowToItem(R.drawable.ic_about_scroll_svg, R.string.how_to_scroll_up_down, R.string.how_to_scroll_up_down_sub, 1));
        gestureItems.add(new HowToItem(R.drawable.ic_about_swipe_svg, R.string.how_to_swipe_left_right, R.string.how_to_swipe_left_right_sub, 1));
        gestureItems.add(new HowToItem(R.drawable.ic_about_pinch_svg, R.string.how_to_pinch_stretch, R.string.how_to_pinch_stretch_sub, 1));
    }

    static {
        // Seven mode rows. They follow the gestures and the divider in the phone list, and make up
        // the whole right list on other devices.
        modeItems = new ArrayList<>();
        modeItems.add(new HowToItem(R.drawable.ic_about_page_mode_svg, R.string.how_to_page_mode, R.string.how_to_page_mode_sub, 1));
        modeItems.add(new HowToItem(R.drawable.ic_about_text_mode_svg, R.string.how_to_text_mode, R.string.how_to_text_mode_sub, 1));
        modeItems.add(new HowToItem(R.drawable.ic_about_day_mode_svg, R.string.how_to_day_mode, R.string.how_to_day_mode_sub, 1));
        modeItems.add(new HowToItem(R.drawable.ic_about_night_mode_svg, R.string.how_to_night_mode, R.string.how_to_night_mode_sub, 1));
        modeItems.add(new HowToItem(R.drawable.ic_about_bookmark_svg, R.string.how_to_bookmark, R.string.how_to_bookmark_sub, 1));
        modeItems.add(new HowToItem(R.drawable.ic_about_font_size_svg, R.string.how_to_text_size, R.string.how_to_text_size_sub, 1));
        modeItems.add(new HowToItem(R.drawable.ic_about_share_svg, R.string.how_to_share, R.string.how_to_share_sub, 1));
    }

    /**
     * The argument Bundle is left empty, and nothing in this fragment reads it back.
     */
    public static HowToNavigateFragment newInstance() {
        HowToNavigateFragment fragment = new HowToNavigateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This device check decides how many adapters exist. On phones rightAdapter stays null and
        // only leftAdapter is set, so the view code may touch the right list only under the same
        // non-phone check.
        if (!AppUtils.isPhone(getActivity())) {
            leftAdapter = new HowToAdapter(getActivity(),
                    gestureItems);
            rightAdapter = new HowToAdapter(getActivity(),
                    modeItems);
        } else {
            // phones show both groups in a single list, separated by a divider item
            List<HowToItem> items = new ArrayList<>();
            items.addAll(gestureItems);
            for (int i = 0; i < items.size(); i++) {
                HowToItem item = items.get(i);
                // getString resolves each title resource for the log line, which needs the
                // fragment to be attached; that holds by the time onCreate runs.
                Log.d("MOBILE", "item add0 " + i + ": " + item._icon + "|" + item._title + "|" + item._subTitle + "|" +getString(item._title));
            }
            if (AppUtils.isPhone(getActivity())) {
                // The all-zero item only reserves a slot, and getView inflates the divider layout
                // there instead of reading the item's fields. It lands at position 4 only because
                // exactly four gesture items precede it, so changing the gesture count moves it
                // away from where getItemViewType expects the divider.
                items.add(new HowToItem(0, 0,0,0));
            }
            items.addAll(modeItems);
            leftAdapter = new HowToAdapter(getActivity(),
                    items);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.how_to_nav_fragment_layout,
                container, false);
        // On phones this list holds the combined rows; on other devices it holds only the gesture
        // rows.
        leftList = (AbsListView) view.findViewById(R.id.list_how_to_nav_left);
        leftList.setAdapter(leftAdapter);
        if (!AppUtils.isPhone(getActivity())) {
            rightList = (AbsListView) view.findViewById(R.id.list_how_to_nav_right);
            navLayout = (LinearLayout) view.findViewById(R.id.how_to_navigate_layout);
            dividerLine = view.findViewById(R.id.how_to_navigate_line);
            rightList.setAdapter(rightAdapter);
            // The casts require both list views in the non-phone layout to be ListView instances.
            // Each call writes a fixed pixel height into the list's layout params, and the
            // orientation branches below read that height back.
            setListViewHeightBasedOnChildren((ListView) leftList);
            setListViewHeightBasedOnChildren((ListView) rightList);
            leftList.setVerticalScrollBarEnabled(false);
            rightList.setVerticalScrollBarEnabled(false);
            // consume touches so the lists do not scroll on their own
            leftList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    return true;
                }
            });
            rightList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    return true;
                }
            });
            // In landscape both lists get zero width and weight 1 so they split the row equally,
            // and they share one height. Example: a right list measured at 700 px gives 700 +
            // 700/7 + 100 = 900; if the left list measured 950, the larger 950 is used for both.
            if (AppUtils.isLandscape(getActivity())) {
                navLayout.setOrientation(LinearLayout.HORIZONTAL);
                dividerLine.setVisibility(View.VISIBLE);
                int height = rightList.getLayoutParams().height + rightList.getLayoutParams().height / 7 + 100;
                if(height<leftList.getLayoutParams().height){
                    height = leftList.getLayoutParams().height;
                }
                leftList.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
                rightList.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
            } else {
                // In portrait the lists stack at full width with no weight. The left list keeps
                // its measured height and the right list gets 100 px on top of its own.
                navLayout.setOrientation(LinearLayout.VERTICAL);
                dividerLine.setVisibility(View.GONE);
                leftList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, leftList.getLayoutParams().height, 0));
                rightList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rightList.getLayoutParams().height + 100, 0));
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the sizing and layout from onCreateView for the new configuration. It relies on
        // leftList, rightList, navLayout and dividerLine having been set there, which happens only
        // under the same non-phone check. The heights are measured again first, so the landscape
        // sum starts from content heights rather than from the previous configuration's values.
        if (!AppUtils.isPhone(getActivity())) {
            setListViewHeightBasedOnChildren((ListView) leftList);
        setListViewHeightBasedOnChildren((ListView) rightList);
        if (AppUtils.isLandscape(getActivity())) {
            navLayout.setOrientation(LinearLayout.HORIZONTAL);
            dividerLine.setVisibility(View.VISIBLE);
            int height = rightList.getLayoutParams().height + rightList.getLayoutParams().height / 7 + 100;
            if(height<leftList.getLayoutParams().height){
                height = leftList.getLayoutParams().height;
            }
            leftList.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
            rightList.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
        } else {
            navLayout.setOrientation(LinearLayout.VERTICAL);
            dividerLine.setVisibility(View.GONE);
            leftList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, leftList.getLayoutParams().height, 0));
            rightList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rightList.getLayoutParams().height + 100, 0));
        }
        }
    }

    /**
     * Measures every row the adapter produces and sets the list's height to their sum plus one
     * divider height per row, so that all rows fit without scrolling. Example: four rows of 120 px
     * with a 2 px divider give 480 + 8 = 488 px. It returns without changing anything when the
     * list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        // The spec takes the list's current width in UNSPECIFIED mode, so rows are measured
        // without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row's view is passed back as convertView, so HowToAdapter may rebind
            // the same view object for the next row. Each row is measured and its height added
            // before it is overwritten.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Binds HowToItem entries to rows of two view types: type 0 for the divider and type 1 for
     * content. getItem and getItemId both return the position itself rather than the item.
     */
    private class HowToAdapter extends BaseAdapter {

        Context context;
        List<HowToItem> items;

        public HowToAdapter(Context context, List<HowToItem> list) {
            this.context = context;
            this.items = list;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep divider views and content rows in separate recycling pools, so a
            // content row's convertView is never a divider view.
            return 2;
        }

        private class HowToViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView subtitle;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Divider rows ignore convertView and inflate a fresh line layout on every call.
            if (getItemViewType(position) == 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.view_line_divider, null);
                if (!AppUtils.isPhone(context)){
                    convertView.setVisibility(View.GONE);
                }else{
                    convertView.setVisibility(View.VISIBLE);
                }
            }else {
                HowToViewHolder holder;
                View view = convertView;

                // A null convertView means a new content row. The three child views are looked up
                // once and kept in a holder stored as the view's tag; a recycled row takes its
                // holder from the tag and is rebound in place.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.list_item_how_to_navigate, null);
                    holder = new HowToViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon_item_how);
                    holder.title = (TextView) convertView.findViewById(R.id.title_item_how);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.sub_title_item_how);
                    convertView.setTag(holder);
                } else {
                    holder = (HowToViewHolder) convertView.getTag();
                    convertView = view;
                }

                if (holder != null) {
                    HowToItem item = items.get(position);
                    // If setting the resources fails, the error is logged and the row keeps
                    // whatever it showed before.
                    try {
                        holder.icon.setImageResource(item._icon);
                        holder.title.setText(item._title);
                        holder.subtitle.setText(item._subTitle);
                    } catch (Exception e) {
                        Log.e(TAG, TAG + e);
                    }
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // on phones, position 4 is the divider between gesture and mode items
            int type;
            // The view type depends only on the device and the position, never on the item itself.
            // On non-phone devices every row is type 1.
            if (AppUtils.isPhone(context) && position == 4) {
                type = 0;
            } else {
                type = 1;
            }
            return type;
        }
    }
}
