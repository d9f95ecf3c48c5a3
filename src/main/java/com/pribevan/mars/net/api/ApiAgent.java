package com.pribevan.mars.net.api;

import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

/**
 * A second queue on the Mars domain: it builds the same Mars API requests as the MarsAgent queue.
 */
public class ApiAgent extends MarsNetworkAgent {
	public ApiAgent(String domain) {
		super(domain);
	}
}
