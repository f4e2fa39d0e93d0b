package com.lanredor.browser.provider;

/**
 * Intent actions and the file provider's authority used across the app.
 */
public class ProviderConstants {
    /** A download notification's button: extras download_key and download_state. */
    public static final String ACTION_DOWNLOAD_CONTROL = "com.lanredor.browser.action.DOWNLOAD_CONTROL";
    /** Opens the downloads screen from a notification. */
    public static final String ACTION_SHOW_DOWNLOADS = "com.lanredor.browser.action.SHOW_DOWNLOADS";
    /** Hands downloaded files to other apps as content:// URIs. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.lanredor.browser.fileprovider";
}
