package com.garrotor.android.core.serviceAPI;

/**
 * What an issue download fetches: 0 stories only, 1 PDF pages only, anything else both. Set by
 * AppConfig.load from config.xml.
 */
public class ApiConfig {
    /**
     * Stays 0, stories only, until AppConfig.load runs.
     */
    public static int issueMode;
}
