package com.garrotor.android.core.serviceAPI;

/**
 * THEME_COLOR is null until AppConfig.load runs; read it only after that.
 */
public class ServiceConstants {
    /** Theme colour as hex without "#"; set by AppConfig.load. */
    public static String THEME_COLOR;
}
