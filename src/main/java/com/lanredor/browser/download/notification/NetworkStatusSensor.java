/*
 * Adapts the app's NetworkHelper singleton to the download library's NetworkSensor. register
 * initializes the helper, stores the listener and subscribes; each helper status change is then
 * converted and forwarded. unregister clears the listener before unsubscribing, so a change
 * arriving in between is dropped.
 */
package com.lanredor.browser.download.notification;

import android.content.Context;

import com.lanredor.browser.network.NetworkHelper;
import com.draverel.swan.util.NetworkSensor;

public class NetworkStatusSensor implements NetworkSensor, NetworkHelper.NetworkStatusListener {
    final NetworkHelper networkHelper;
    NetworkSensor.Listener listener;

    public NetworkStatusSensor() {
        networkHelper = NetworkHelper.getInstance();
    }

    // Maps the helper's status to the sensor's status with the same ordinal
    private NetworkSensor.NetworkStatus convertStatus(NetworkHelper.NetworkStatus status) {
        int ord = status.ordinal();
        NetworkSensor.NetworkStatus[] sensorStatuses = NetworkSensor.NetworkStatus.values();
        // Conversion relies on both enums listing statuses in the same order. A helper ordinal
        // past the sensor enum's length throws.
        if (sensorStatuses.length > ord) {
            return sensorStatuses[ord];
        }
        throw new IllegalStateException("invalid network status");
    }

    @Override
    public void register(Context context, NetworkSensor.Listener listener) {
        this.networkHelper.init(context);
        this.listener = listener;
        this.networkHelper.addListener(this);
    }

    @Override
    public void onNetworkStatusChanged(NetworkHelper.NetworkStatus status) {
        // Reads the field once, so a concurrent unregister cannot null it between the check and
        // the call.
        NetworkSensor.Listener listener = this.listener;
        if (listener != null) {
            listener.onStatusChanged(convertStatus(status));
        }
    }

    @Override
    public void unregister(Context context) {
        this.listener = null;
        NetworkHelper.getInstance().removeListener(this);
    }

    @Override
    public NetworkSensor.NetworkStatus getNetworkStatus() {
        return convertStatus(networkHelper.getStatus());
    }
}
