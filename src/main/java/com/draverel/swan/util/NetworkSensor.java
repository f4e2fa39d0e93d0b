/*
 * The interface pairs register and unregister on one context, with a Listener for pushed changes
 * and getNetworkStatus for asking on demand.
 */
package com.draverel.swan.util;

import android.content.Context;

/**
 * Tells the download engine about connectivity. NetworkStatus lists its values in the same order
 * as the app's NetworkHelper.NetworkStatus, which NetworkStatusSensor converts by ordinal.
 */
public interface NetworkSensor {

    void register(Context context, Listener listener);

    void unregister(Context context);

    NetworkStatus getNetworkStatus();

    interface Listener {
        void onStatusChanged(NetworkStatus status);
    }

    enum NetworkStatus {
        NONE, MOBILE, WIFI
    }
}
