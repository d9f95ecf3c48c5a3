package com.pribevan.mars.core.net;

/**
 * Shared network constants: the state of a queued request and the timeouts, in milliseconds.
 */
public class NetworkDefineBase {
    public enum NetState { Idle, Doing, Done }

    /**
     * Longest time one request may take; the queue then disconnects it, and the wait dialog
     * closes itself no later than this.
     */
    public static final int NETWORK_UJMSDK_REQUEST_TIMEOUT = 20000;
    /**
     * Connect and read timeout of a GET or form POST connection.
     */
    public static final int NETWORK_ASYNC_TASK_TIMEOUT = 15000;
}
