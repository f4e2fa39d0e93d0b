/*
 * A singleton; init must come first. It keeps the application context and registers with
 * DownloadNetworkMonitor. getStatus asks ConnectivityManager afresh on every call. On each relayed
 * change the status is read once and the same value goes to every listener.
 */
package com.lanredor.browser.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanredor.browser.download.DownloadNetworkMonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's connection (none, mobile or Wi-Fi); its listeners hear each change that
 * DownloadNetworkMonitor relays.
 */
public class NetworkHelper implements DownloadNetworkMonitor.NetworkChangeListener {
    private static final NetworkHelper INSTANCE = new NetworkHelper();

    /** In the order of NetworkSensor.NetworkStatus, which takes these by position. */
    public enum NetworkStatus {
        NONE, MOBILE, WIFI
    }

    public interface NetworkStatusListener {
        void onNetworkStatusChanged(NetworkStatus status);
    }

    /**
     * A copy-on-write list, so a listener may add or remove listeners during dispatch without
     * disturbing the loop.
     */
    private final List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so no activity is held by the singleton.
        this.context = context.getApplicationContext();
        DownloadNetworkMonitor.getInstance().addListener(this);
    }

    public void addListener(NetworkStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkStatusListener listener) {
        listeners.remove(listener);
    }

    public NetworkStatus getStatus() {
        // Before init the context is null, and this call throws.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NONE;
        }
        // Any connected network that is not Wi-Fi, Ethernet included, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.WIFI : NetworkStatus.MOBILE;
    }

    @Override
    public void onConnectivityChanged() {
        NetworkStatus status = getStatus();
        for (NetworkStatusListener listener : listeners) {
            listener.onNetworkStatusChanged(status);
        }
    }
}
