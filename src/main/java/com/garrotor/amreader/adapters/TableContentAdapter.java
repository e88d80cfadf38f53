/*
 * Binds a list of stories to rows showing their titles for the table of contents. Each row's click
 * handler keeps the story at its position and passes it to the current listener. Both the items
 * and the listener can be swapped after creation.
 */
package com.garrotor.amreader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotor.android.core.model.Story;
import com.garrotor.app3063.R;

import java.util.ArrayList;

/** Rows of the table of contents: a story's title; a tap hands the story to the listener. */
public class TableContentAdapter extends RecyclerView.Adapter<TableContentAdapter.Holder> {

    /** story is null when the table is to be closed. */
    public interface OnItemClickListener {
        void onItemClick(Story story);
    }

    private final Context context;
    /**
     * setItems swaps only this reference, so the rows change only after the caller notifies the
     * adapter.
     */
    private ArrayList<Story> items;
    private OnItemClickListener listener;

    public TableContentAdapter(Context context, ArrayList<Story> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<Story> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_table_content, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Story story = items.get(position);
        holder.title.setText(story.getTitle());
        // The handler is set again on every bind, so a recycled row reports the story it now
        // shows. The listener is read at click time, so one set later is the one used.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(story);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // items must not be null; an empty list shows no rows.
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_story_title);
        }
    }
}
