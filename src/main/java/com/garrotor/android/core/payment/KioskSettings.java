package com.garrotor.android.core.payment;

/**
 * It is static and starts at 0, so store billing applies until something sets 3.
 */
public class KioskSettings {
    /** 3: buying needs a signed-in user; any other value: buying goes through store billing. */
    public static int kioskType = 0;
}
