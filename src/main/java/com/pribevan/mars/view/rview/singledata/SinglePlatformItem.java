package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.LoginMgr;

/**
 * A row for one sign-in platform (SNS platform id).
 */
public class SinglePlatformItem {
    public int platformID;

    public SinglePlatformItem(int platformID) {
        this.platformID = platformID;
    }

    /** Whether the current account is linked to this platform. */
    public boolean isLinked() {
        return LoginMgr.Instance().IsBindPlatform(platformID);
    }
}
