package com.garrotor.amreader.fragments;

/**
 * Common superclass of the app's fragments: a support Fragment, so the reader can hand its child
 * fragment manager to the viewer and dialogs share the activity's support fragment manager.
 */
public class BaseFragment extends android.support.v4.app.Fragment {
}
