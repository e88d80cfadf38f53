package com.garrotor.android.core.readerView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager the text reader is built on. */
public class BaseReaderPager extends ViewPager {

    public BaseReaderPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this form when the pager is declared in XML.
     */
    public BaseReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
