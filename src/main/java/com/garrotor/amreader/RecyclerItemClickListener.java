/*
 * Watches the touches that pass through a RecyclerView without consuming them. A GestureDetector,
 * whose listener returns true only on a single tap-up, decides when a tap happened. The row under
 * that touch point is then passed to the listener together with its adapter position.
 */
package com.garrotor.amreader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Reports a single tap on a RecyclerView row with the row's adapter position. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector tapDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event, so it can track both the down and the up of a tap. A tap
        // over empty space, or on a row with no adapter position (such as one being removed), is
        // not reported.
        if (tapDetector.onTouchEvent(e) && child != null
                && view.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves scrolling and the rows' own click handling to the RecyclerView.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
