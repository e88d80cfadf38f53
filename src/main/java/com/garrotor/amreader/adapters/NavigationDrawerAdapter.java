/*
 * Holds three lists of MenuItem rows: the base menu, the account menu, and the visible list that
 * the RecyclerView binds. setBaseMenu refills the visible list from one of the other two. State
 * and title changes find rows by title in the base and account lists. The visible list holds the
 * same objects, so a change shows after notifyDataSetChanged. A single selectedPosition picks the
 * visible row that gets the selection color.
 */
package com.garrotor.amreader.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotor.app3063.R;

import java.util.List;

/**
 * Menu rows of the navigation drawer. The list given as visibleItems is the one the drawer
 * indexes by position, so switching menus refills that very list.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.Holder> {

    // other titles the drawer accepts for the voucher and account rows
    public static final String VOUCHER_REDEMPTION_TITLE = "Redeem voucher";
    public static final String ACCOUNT_MANAGEMENT_TITLE = "My account";

    /**
     * visibleItems is the caller's own list, cleared and refilled in place, so whoever holds it
     * sees the same rows as the adapter.
     */
    private final List<MenuItem> visibleItems, baseItems, accountItems;
    private int selectedPosition;

    public NavigationDrawerAdapter(List<MenuItem> visibleItems, List<MenuItem> baseItems, List<MenuItem> accountItems) {
        this.visibleItems = visibleItems;
        this.baseItems = baseItems;
        this.accountItems = accountItems;
    }

    public void setBaseMenu(boolean base) {
        visibleItems.clear();
        visibleItems.addAll(base ? baseItems : accountItems);
        notifyDataSetChanged();
    }

    public void setItemState(String title, boolean enabled) {
        // Passing the title as the new label leaves the title unchanged, so only the enabled state
        // changes.
        setItemStateWithLabel(title, enabled, title);
    }

    public void setItemStateWithLabel(String title, boolean enabled, String newLabel) {
        // Every row in both menus whose title matches is changed. Because the title is replaced, a
        // later call has to use the new label: after "A" becomes "B", the row is found only as
        // "B".
        for (List<MenuItem> items : new List[]{baseItems, accountItems}) {
            for (MenuItem item : items) {
                if (title.equals(item.title)) {
                    item.enabled = enabled;
                    item.title = newLabel;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void changeSelection(int fromPosition, int toPosition) {
        selectedPosition = toPosition;
        // Only the old and new rows are rebound, not the whole list.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }

    /** Highlights the visible row with this title. */
    public void selectItem(String title) {
        // The loop does not stop at the first match, so when titles repeat, the last matching row
        // ends up selected.
        for (int i = 0; i < visibleItems.size(); i++) {
            if (title.equals(visibleItems.get(i).title)) {
                changeSelection(selectedPosition, i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).mode;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Mode 1 uses the separator layout; every other mode uses the normal row layout.
        int layout = viewType == 1 ? R.layout.item_navigation_separator : R.layout.item_navigation_drawer;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MenuItem item = visibleItems.get(position);
        // Separators have no text to bind, so only normal rows are filled.
        if (item.mode == 0) {
            TextView row = (TextView) holder.itemView;
            row.setText(item.title);
            row.setEnabled(item.isEnabled());
            // Disabled rows stay on screen but drawn at 40% opacity.
            row.setAlpha(item.isEnabled() ? 1f : .4f);
            row.setBackgroundColor(position == selectedPosition
                    ? row.getResources().getColor(R.color.drawer_selected_row) : Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /** A row: type 0 base menu, 1 account menu; mode 0 normal row, 1 separator (never enabled). */
    public static class MenuItem {
        private String title;
        private final int type, mode;
        private boolean enabled;

        public MenuItem(String title, int type, int mode) {
            this.title = title;
            this.type = type;
            this.mode = mode;
        }

        public boolean isEnabled() {
            // A separator (mode 1) never counts as enabled, whatever its enabled field holds.
            return enabled && mode == 0;
        }

        public int getType() {
            return type;
        }

        public int getMode() {
            return mode;
        }

        public String getTitle() {
            return title;
        }
    }
}
