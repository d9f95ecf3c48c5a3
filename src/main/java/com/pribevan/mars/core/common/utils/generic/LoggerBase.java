/*
 * Reports an error tag to the server at most once per logger. logOnce filters calls by the shared
 * debug threshold and by this instance's list of tags it has already sent. sendLog then hands the
 * tag to the network manager's MarsAgent.
 */
package com.pribevan.mars.core.common.utils.generic;

import com.pribevan.mars.core.DebugConfig;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.util.LinkedList;
import java.util.List;

public abstract class LoggerBase {
    private String tag = "MARS";
    private List<String> recentErrors = new LinkedList<String>();

    public LoggerBase(String tag) {
        this.tag = tag;
    }

    /**
     * Nothing is sent unless the threshold is 6 or lower and always is true. Tags are compared
     * with equals, so "A" logged twice sends once. After 30 distinct tags, every later call
     * returns early.
     */
    protected void logOnce(String logTag, Throwable throwable, boolean always) {
        if (DebugConfig.Debug_Threshold <= 6) {
            if (!always)
                return;

            // 避免記錄太多重複的錯誤訊息
            if (recentErrors.size() >= 30)
                return;

            for (String recentError: recentErrors) {
                if (recentError.equals(logTag))
                    return;
            }

            sendLog("0", logTag, "");

            recentErrors.add(logTag);
        }
    }

    protected void logWarning(String message, Throwable throwable) {
        int threshold = DebugConfig.Debug_Threshold;
    }

    protected void logError(String message, Throwable throwable) {
        int threshold = DebugConfig.Debug_Threshold;
    }

    protected void logDebug(String message) {
        int threshold = DebugConfig.Debug_Threshold;
    }

    /**
     * The array is sent as log ID, message, game ID, then the fixed "1".
     */
    private void sendLog(String gameID, String logID, String inputMsg) {
        com.pribevan.mars.net.NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_SEND_LOGTOSERVER, new String[]{logID, inputMsg, gameID, "1"});
    }
}
