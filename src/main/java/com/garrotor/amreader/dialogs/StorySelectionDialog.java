/*
 * Turns the StoryItems passed to setup into a list of titles and routes the user's choice to the
 * listener. The mode byte picks the title string, the row layout and whether OK or a row tap ends
 * the dialog. setup and setListener must both run before onCreateView, which reads context, items,
 * mode and listener without checks. Every path that reports a choice then dismisses the dialog.
 */
package com.garrotor.amreader.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.amreader.fragments.IssueFragment;
import com.garrotor.amreader.model.StoryItem;
import com.garrotor.app3063.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks among the stories of a page. Mode 0 (bookmark): check any, OK reports the checked indexes
 * (empty when none). Mode 1 (share): a tap reports that item as highlighted. Mode 2 (text mode): a
 * tap reports that one index. Cancel reports null.
 */
public class StorySelectionDialog extends DialogFragment {
    /**
     * Indexed by mode, so mode must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException when the view is created.
     */
    private static final int[] TITLES = {R.string.txt_choose_bookmarks, R.string.txt_choose_share, R.string.txt_choose_text_mode};

    private Context context;
    private ArrayList<StoryItem> items;
    private byte mode;
    private IssueFragment.StorySelectionListener listener;

    public void setup(Context context, ArrayList<StoryItem> items, byte mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    public void setListener(IssueFragment.StorySelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_story_selection, container, false);
        ((TextView) view.findViewById(R.id.tv_selection_title)).setText(TITLES[mode]);
        final ListView list = (ListView) view.findViewById(R.id.lv_stories);
        List<String> titles = new ArrayList<>();
        for (StoryItem item : items) {
            titles.add(item.getStory().getTitle());
        }
        // Only mode 0 gets check-box rows; the other modes use plain text rows that act on a tap.
        list.setAdapter(new ArrayAdapter<>(context, mode == 0 ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, titles));
        View ok = view.findViewById(R.id.btn_ok);
        if (mode == 0) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // List positions match indexes in items because the titles were added in the same
            // order; for example, a bookmarked third item starts checked at position 2.
            for (int i = 0; i < items.size(); i++) {
                list.setItemChecked(i, items.get(i).isBookmarked());
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reported indexes are ascending; with nothing checked the list is empty
                    // rather than null, which keeps it apart from Cancel.
                    List<Integer> chosen = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (list.isItemChecked(i)) {
                            chosen.add(i);
                        }
                    }
                    listener.onStoriesChosen(chosen);
                    dismiss();
                }
            });
        } else {
            ok.setVisibility(View.GONE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    // Mode 1 hands over the StoryItem itself, while mode 2 reports only the tapped
                    // position.
                    if (mode == 1) {
                        listener.onStoryHighlighted(items.get(position));
                    } else {
                        // singletonList is immutable, so the listener must not add to it or remove
                        // from it.
                        listener.onStoriesChosen(Collections.singletonList(position));
                    }
                    dismiss();
                }
            });
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null, not an empty list, marks Cancel in every mode.
                listener.onStoriesChosen(null);
                dismiss();
            }
        });
        return view;
    }
}
