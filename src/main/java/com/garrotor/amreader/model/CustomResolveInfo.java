package com.garrotor.amreader.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * A share-list entry for an app that is not installed: its label and icon come from this app's own
 * resources (labelRes, icon), set before init.
 */
public class CustomResolveInfo extends ResolveInfo {

    private Drawable iconDrawable;

    /**
     * labelRes and icon must be set first; both are read from this app's resources.
     */
    public void init(Context context) {
        nonLocalizedLabel = context.getString(labelRes);
        iconDrawable = context.getResources().getDrawable(icon);
    }

    @Override
    public Drawable loadIcon(PackageManager pm) {
        // Null until init runs; the package manager is never consulted.
        return iconDrawable;
    }
}
