package com.garrotor.amreader.callbacks;

/** Implemented by the host activity: the account state changed. */
public interface AccountCallback {
    /**
     * SignInFragment calls this after a successful sign-in, before the dialog closes.
     */
    void onSignIn();

    void onSignOut();
}
