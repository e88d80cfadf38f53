/*
 * Layout that holds a ButterKnife-bound story-count text view and a reader mode, which the shown
 * code only stores.
 */
package com.garrotor.amreader.view;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garrotor.app3063.R;

public class ViewStoryCountBottomPDF extends RelativeLayout {

    private int readerMode;

    @Bind(R.id.txt_number_story)
    TextView txt_number_story;

    public void setReaderMode(int readerMode) {
        this.readerMode = readerMode;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unbinding when the view is detached nulls the bound text view, so it must not be used
        // after detachment.
        ButterKnife.unbind(this);
    }

    protected ViewStoryCountBottomPDF() {
        super(null);
    }
}
