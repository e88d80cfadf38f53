package com.garrotor.android.core.model;

/**
 * A category of an analytics event payload. The app sends none.
 */
public class Categories {
}
