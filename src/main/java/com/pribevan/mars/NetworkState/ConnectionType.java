/*
 * String labels for the connection kinds. Callers compare them with equals, as
 * NetworkChangeReceiver does for MOBILE.
 */
package com.pribevan.mars.NetworkState;

/**
 * The connection types NetworkState.getConnectionType reports.
 */
public class ConnectionType {
    public static final String WIFI = "WIFI";
    public static final String BLUETOOTH = "BLUETOOTH";
    public static final String ETHERNET = "ETHERNET";
    public static final String MOBILE = "MOBILE";
    public static final String NONE = "NONE";
}
