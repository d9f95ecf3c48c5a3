package com.pribevan.mars.NetworkState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The connectivity broadcast receiver NetworkState registers before Lollipop. A change to an online
 * network reports the mobile generation ("2G" to "5G", or "Unknown") on mobile data and the
 * connection type otherwise; a change to no network reports the disconnect.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    public interface Callback {
        void onStateChanged(String networkGeneration);
        void onDisconnected();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkState state = NetworkState.getInstance();
        if (!state.isNetworkOnline()) {
            callback.onDisconnected();
            return;
        }
        String type = state.getConnectionType();
        callback.onStateChanged(type.equals(ConnectionType.MOBILE) ? state.getNetworkGeneration() : type);
    }
}
