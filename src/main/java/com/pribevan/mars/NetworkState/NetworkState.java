/*
 * Tracks the device's connectivity and sends each change to the game side as a short code string
 * through MarsMain. The ConnectivityManager is read once from MarsMain's context in the
 * constructor. The start event registers a listener and the stop event removes it. On N and later
 * that listener is a default-network callback, from Lollipop a callback filtered by transport, and
 * before Lollipop a broadcast receiver. The public query methods read the current active network,
 * using NetworkCapabilities on M and later and NetworkInfo before. The callback and onAppStop
 * share availableNetworks.
 */
package com.pribevan.mars.NetworkState;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Watches the app lifecycle: it starts listening for connectivity changes on start and stops on
 * stop. Every change is reported to the game side as a short code string.
 */
public class NetworkState implements LifecycleObserver {

    /**
     * Created on the first getInstance call; the constructor is public too, so other instances can
     * be built beside it.
     */
    private static NetworkState instance = null;
    /**
     * Fetched once in the constructor, so MarsMain must already have a context when the first
     * instance is made.
     */
    private final ConnectivityManager connectivityManager;
    /**
     * Used only before Lollipop; built on the first start and reused later, so stop unregisters
     * the same object that start registered.
     */
    private NetworkChangeReceiver receiver;
    /** Networks seen coming up and not yet lost; the callback and the lifecycle both use it. */
    private final Set<Network> availableNetworks = Collections.synchronizedSet(new HashSet<Network>());

    /**
     * On M and later the answer comes from hasActiveTransport on the active network's
     * capabilities; before M it comes from the legacy NetworkInfo type.
     */
    private boolean isMobileConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasActiveTransport(ConnectivityManager.TYPE_MOBILE);
        } else {
            return isActiveNetworkType(ConnectivityManager.TYPE_MOBILE);
        }
    }


    /**
     * The first call constructs the instance, which reads MarsMain's context; later calls return
     * that same object.
     */
    public static NetworkState getInstance() {
        if (instance == null) {
            instance = new NetworkState();
        }

        return instance;
    }

    /**
     * Guards getNetworkGeneration, because TelephonyManager's network-type getters need
     * READ_PHONE_STATE; without it the generation is "Unknown".
     */
    private boolean hasPhoneStatePermission() {
        return PermissionManager.Instance().CheckPermission(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The pre-Lollipop receiver and the network callback both send this loss code.
     */
    private void notifyDisconnected() {
        sendNetworkState("5");
    }

    /**
     * Codes sent: "1" Wi-Fi, "2" mobile, "3" Ethernet, "4" anything else (Bluetooth or none), and
     * "5" on loss (before N, once the last network that came up is lost). The type comes from the
     * current active network, not from the network argument.
     */
    private final NetworkCallback networkCallback = new NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // Recording the network lets onLost tell, before N, whether any network that came up
            // is still up.
            availableNetworks.add(network);

            String conectType;
            // Wi-Fi is checked first against the active network. If a cellular network comes up
            // while Wi-Fi is still active, "1" is sent.
            if(isWifiConnected())
            {
                conectType = "1";
            }
            else
            {
                // Wi-Fi was already ruled out, so getConnectionType yields Bluetooth, Ethernet,
                // mobile or NONE; Bluetooth and NONE both end in "4".
                String type = getConnectionType();
                if(type.equals(ConnectionType.ETHERNET))
                {
                    conectType = "3";
                }
                else if(type.equals(ConnectionType.MOBILE))
                {
                    conectType = "2";
                }
                else
                {
                    conectType = "4";
                }
            }
            sendNetworkState(conectType);
        }

        @Override
        public void onLost(Network network) {
            // From Lollipop to M each transport reports its own loss while another may still be up;
            // the default network (N and later) is lost only when no other takes its place.
            availableNetworks.remove(network);
            // Example before N: Wi-Fi and mobile both up leave two entries. Losing Wi-Fi leaves
            // one, so nothing is sent; losing mobile empties the set and sends "5". On N and later
            // every loss of the default network sends "5".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || availableNetworks.isEmpty()) {
                notifyDisconnected();
            }
        }
    };


    // Paired with ON_STOP: a pause and resume without a stop must not register the callback twice.
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only the system default network is followed, so onAvailable fires each time the
            // default switches to a new network.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            // Transport types in one request are alternatives, so a network with any one of these
            // four matches.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);

            NetworkRequest request = builder.build();

            // Each matching network gets its own onAvailable and onLost, which is why
            // availableNetworks keeps them all.
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } else {
            // Before Lollipop, connectivity changes come through a broadcast receiver
            if (receiver == null) {
                // The receiver's own string is passed straight through as the code, and its
                // disconnect maps to the shared "5".
                receiver = new NetworkChangeReceiver();

                receiver.setCallback(new NetworkChangeReceiver.Callback() {
                    @Override
                    public void onStateChanged(String networkGeneration) {
                        sendNetworkState(networkGeneration);
                    }

                    @Override
                    public void onDisconnected() {
                        notifyDisconnected();
                    }
                });
            }

            // Registered on every start; onAppStop unregisters the same receiver object.
            MarsMain.Instance().GetContext().registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppStop() {
        // Unregistering a callback or receiver that is not registered throws; the catch only
        // prints the trace so the stop event finishes.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                // Cleared so networks from the last session do not count as still up after the
                // next start registers again.
                availableNetworks.clear();
            } else {
                MarsMain.Instance().GetContext().unregisterReceiver(receiver);
            }
        }
        catch (Exception e){ e.printStackTrace(); }

    }


    public boolean isWifiConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasActiveTransport(ConnectivityManager.TYPE_WIFI);
        } else {
            return isActiveNetworkType(ConnectivityManager.TYPE_WIFI);
        }
    }


    /**
     * Only R and later can report this capability; earlier versions and null capabilities give
     * false.
     */
    public boolean isActiveNetworkUnmetered() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return false;
            }
            // True only when the active network carries the temporarily-not-metered capability.
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED);
        }
        return false;
    }


    /**
     * On M and later it asks whether the active network claims internet capability. Before M it
     * asks whether the active NetworkInfo is both connected and available. With no capabilities or
     * no info it gives false.
     */
    public boolean isNetworkOnline() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return false;
            } else {
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        } else {
            NetworkInfo information = connectivityManager.getActiveNetworkInfo();
            return information != null && information.isConnected() && information.isAvailable();
        }
    }

    /**
     * Before Lollipop this always returns false; Lollipop and Marshmallow-less devices use the
     * legacy VPN type, M and later the VPN transport.
     */
    public boolean isVpnConnected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasActiveTransport(NetworkCapabilities.TRANSPORT_VPN);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isActiveNetworkType(ConnectivityManager.TYPE_VPN);
        }
        else {
            return false;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: Wi-Fi, Bluetooth, Ethernet, mobile,
     * then NONE.
     */
    public String getConnectionType() {
        String conectType = "";
        if(isWifiConnected())
        {
            conectType = ConnectionType.WIFI;
        }
        else
        {
            boolean bluetooth = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? hasActiveTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) : isActiveNetworkType(ConnectivityManager.TYPE_BLUETOOTH));
            if(bluetooth){
                conectType = ConnectionType.BLUETOOTH;
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? hasActiveTransport(NetworkCapabilities.TRANSPORT_ETHERNET) : isActiveNetworkType(ConnectivityManager.TYPE_ETHERNET)) {
                conectType = ConnectionType.ETHERNET;
            }
            else if(isMobileConnected() ) {
                conectType = ConnectionType.MOBILE;
            }
            else {
                conectType = ConnectionType.NONE;
            }
        }
        return conectType;
    }


    public String getNetworkGeneration() {
        if (hasPhoneStatePermission()) {
            TelephonyManager telephonyManager = (TelephonyManager) MarsMain.Instance().GetContext().getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                // On N and later the data bearer's type is read; earlier versions only have
                // getNetworkType.
                int networkType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? telephonyManager.getDataNetworkType() : telephonyManager.getNetworkType();

                // Any type not listed, such as NETWORK_TYPE_UNKNOWN, leaves the switch and ends as
                // "Unknown".
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5G";

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "3G";

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                }
            }
        }

        // Also returned when the permission is missing or the telephony service is null.
        return "Unknown";
    }

    /**
     * Shared check for M and later; it gives false when there is no active network or it has no
     * capabilities.
     */
    private boolean hasActiveTransport(int transportType) {
        boolean hasTransport = false;
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

            if (capabilities != null && capabilities.hasTransport(transportType)) {
                hasTransport = true;
            }
        }
        return hasTransport;
    }

    public NetworkState() {
        connectivityManager = ((ConnectivityManager) MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * Legacy check comparing the active NetworkInfo's type; it gives false when there is no active
     * network.
     */
    private boolean isActiveNetworkType(int networkType) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        return info != null && info.getType() == networkType;
    }

    // Reports the network state code to the game side
    private void sendNetworkState(String conectType) {

        // "18" and "1" are fixed arguments, and the code travels as the only element of the string
        // array.
        MarsMain.Instance().SendMessage("18", "1", new String[]{conectType});
    }
}
