package com.pribevan.mars.net.game;

import com.pribevan.mars.core.net.HttpRequest;
import com.pribevan.mars.core.net.HttpRequestQueue;
import com.pribevan.mars.net.game.request.GameCmdRequest;

/**
 * Queue for the game server: every command is a GameCmdRequest, a ciphered form POST whose reply
 * entries are forwarded to the game.
 */
public class GameAgent extends HttpRequestQueue {
	public GameAgent(String domain) {
		super(domain);
	}

	@Override
	public HttpRequest buildRequest(int cmd) {
		return new GameCmdRequest(1002, 0);
	}

	@Override
	public HttpRequest buildRequest(int cmd, int subCmd) {
		return new GameCmdRequest(1002, subCmd);
	}
}
