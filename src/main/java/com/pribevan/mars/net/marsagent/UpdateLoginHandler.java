package com.pribevan.mars.net.marsagent;

import org.json.JSONObject;

/**
 * Reply 56 from the game server or a web API call: the login must be renewed. MarsAgentErrorHandler
 * asks the host to log in again.
 */
public class UpdateLoginHandler {
    public static void handle(JSONObject reply) {
        MarsAgentErrorHandler.handleErrorReply(reply);
    }
}
