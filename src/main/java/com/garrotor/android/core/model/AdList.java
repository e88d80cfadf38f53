package com.garrotor.android.core.model;

import java.util.ArrayList;

/** Body of GET /api/issues/{id}/ads: {"ads":[...]}. */
public class AdList {

    /**
     * Starts empty, so callers can iterate it before or without parsed ads.
     */
    private ArrayList<AdItem> ads = new ArrayList<>();

    public ArrayList<AdItem> getAds() {
        return ads;
    }
}
