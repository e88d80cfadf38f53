/*
 * Shows a table-of-contents panel: a RecyclerView of stories sorted by first folio, in a view
 * pinned to the parent's right edge at half the screen width. onCreateView inflates the view, sets
 * its width and builds a TableContentAdapter over an empty list. showTable must come after it,
 * since it fills that adapter and resizes the same view. The listener given to showTable handles
 * both story taps and the close button, which reports onItemClick(null).
 */
package com.garrotor.amreader.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrotor.amreader.adapters.TableContentAdapter;
import com.garrotor.amreader.customizeView.ImageRipple;
import com.garrotor.amreader.util.ScreenUtil;
import com.garrotor.android.core.model.Story;
import com.garrotor.app3063.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NavigationTableContentFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = NavigationTableContentFragment.class.getSimpleName();

    /**
     * Root of the inflated layout, kept so showTable can replace its layout parameters.
     */
    View tocView;
    TextView titleView;
    ImageRipple closeButton;
    RecyclerView recyclerView;
    /**
     * Set by showTable and null until then, so the close button does nothing before the first
     * showTable call.
     */
    TableContentAdapter.OnItemClickListener closeListener;

    private Context context;
    private TableContentAdapter adapter;
    private boolean initialized = false;

    /**
     * Empty list the adapter starts with in onCreateView; showTable later replaces the adapter's
     * items.
     */
    ArrayList<Story> stories = new ArrayList<Story>();

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick ");
        // Only the close button registers this fragment as its click listener, and the id check
        // limits the action to it.
        if (v.getId() == closeButton.getId()) {

            if (closeListener != null) {
                Log.e(TAG, "onClick close button TOC");
                closeListener.onItemClick(null);
            }
        }
    }

    public void showTable(List<Story> items, TableContentAdapter.OnItemClickListener itemClickListener) {

        // Sorts a new ArrayList, so the caller's list keeps its order.
        ArrayList<Story> itemList = new ArrayList<>(items);
        // sort folio value
        Collections.sort(itemList, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareFolio((Story) o, (Story) o2);
            }

            // Stories are ordered by folio as an integer, e.g. "9" before "12". A folio that is
            // not a number, e.g. "OBC", sorts after the numbered ones, and such stories keep their
            // order among themselves.
            public int compareFolio(Story story1, Story story2) {
                // Integer.parseInt also throws for a null folio, so a story without one is treated
                // like a non-numeric folio. Using > and != instead of subtraction avoids overflow
                // when one side is Integer.MAX_VALUE.
                int index = 0;
                int folio1 = Integer.MAX_VALUE;
                int folio2 = Integer.MAX_VALUE;
                try {
                    folio1 = Integer.parseInt(story1.getFirstFolio());
                } catch (Exception ex) {
                    Log.e(TAG, TAG + ex);
                }
                try {
                    folio2 = Integer.parseInt(story2.getFirstFolio());
                } catch (Exception ex) {
                    Log.e(TAG, TAG + ex);
                }
                Log.e(TAG, "refreshTable folio 1|2: " + folio1 + "|" + folio2);
                if (folio1 > folio2) {
                    index = 1;
                } else if (folio1 != folio2) {
                    index = -1;
                }
                return index;
            }
        });

        // The adapter gets the sorted copy; notifyDataSetChanged after setAdapter redraws the
        // rows.
        adapter.setItems(itemList);
        adapter.setOnItemClickListener(itemClickListener);
        // The same listener is kept for the close button, which passes it null.
        closeListener = itemClickListener;
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // The width is recomputed on every call, so a change in screen width since onCreateView is
        // picked up through getTableWidth.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getTableWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = getTableWidth();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        tocView.setLayoutParams(layoutParams);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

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

    /**
     * @return half of the screen width
     */
    public int getTableWidth() {
        ScreenUtil.dpToPx(context, 454);
        // refresh screen dimensions
        ScreenUtil.measureScreen(context);
        // measureScreen refreshes ScreenUtil.screenWidth first, so a 1080-pixel-wide screen gives
        // 540; integer division drops an odd pixel, so 1081 also gives 540.
        return ScreenUtil.screenWidth / 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_table_content, container, false);
        tocView = view;

        // getTableWidth is called three times in this method, and each call measures the screen
        // again.
        Log.e(TAG, "set width for TOC: " + getTableWidth());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getTableWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = getTableWidth();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // RelativeLayout.ALIGN_PARENT_END exists from JELLY_BEAN_MR1 (API 17), hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        view.setLayoutParams(layoutParams);

        titleView = (TextView) view.findViewById(R.id.txt_title);


        closeButton = (ImageRipple) view.findViewById(R.id.img_close);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_item_section);

        closeButton.setOnClickListener(this);

        // closeListener is still null here unless showTable ran before; showTable sets the
        // adapter's listener later.
        adapter = new TableContentAdapter(context, stories, closeListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Draws the line_divider drawable below each row except the last visible one, in the space
     * that getItemOffsets reserves.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public DividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_divider);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts at the child's bottom plus its bottom margin and is as tall
                // as the drawable's intrinsic height; left and right follow the list's padding.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);

                // Bounds are set for every child, but nothing is drawn for the last child on
                // screen, so no line appears below the final visible row.
                if (i != childCount - 1) {
                    mDivider.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int pCont = parent.getAdapter().getItemCount();
            Log.i(TAG, "getItemOffsets pos|total: " + pos + "|" + pCont);
            // Every row, the last included, gets a bottom gap as tall as the divider; pos and
            // pCont are only logged.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }
}
