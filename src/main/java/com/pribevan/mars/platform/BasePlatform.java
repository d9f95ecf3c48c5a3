package com.pribevan.mars.platform;

/**
 * A sign-in platform under its SNS/login id (1 Facebook, 3 Google, 6 Twitter, ...). PlatformMgr
 * holds one per id and LoginMgr starts the platform's sign-in through Login; the platform then
 * hands its token to LoginMgr.RequestDispatcherSns.
 */
public abstract class BasePlatform {
	protected int platformId;

	protected BasePlatform(int platformId) {
		this.platformId = platformId;
	}

	public int GetPlatformId() {
		return platformId;
	}

	public boolean Initialize(Object[] args) {
		return DoInitialize(args);
	}

	/**
	 * args[0] is the SNS id the sign-in was asked for (Facebook answers to 1 and 16). true only
	 * means the sign-in started.
	 */
	public boolean Login(Object[] args) {
		return DoLogin(args);
	}

	protected boolean DoInitialize(Object[] args) {
		return true;
	}

	protected abstract boolean DoLogin(Object[] args);
}
