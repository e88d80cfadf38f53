package com.garrotor.amreader.model;

/** One hint of the how-to screen; all zero is the phone list's divider row. */
public class HowToItem {
    /**
     * Final and public: an item is fixed once built and is read directly.
     */
    public final int _icon;
    public final int _title;
    public final int _subTitle;

    /** @param type 1 a hint row, 0 the divider (the adapter decides by position) */
    public HowToItem(int icon, int title, int subTitle, int type) {
        _icon = icon;
        _title = title;
        _subTitle = subTitle;
    }
}
