/*
 * Waits the given delay on its own thread, then opens the verify screen for a login action:
 * telephone, mail or MoJoy mail, each through its SwitchToView, which refreshes the status and
 * opens the screen. The opening runs on the activity's UI thread when an activity exists,
 * otherwise on this thread; any other action only logs a warning.
 */
package com.pribevan.mars.net.marsagent.order;

import android.app.Activity;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;

/**
 * Opens a verify screen a moment after the login that was waiting for it, once the login's own
 * screens have settled: the same screens the account management menu opens when logged in.
 */
public class ActionAfterLoginThread extends Thread {
    private final LoginMgr.ActionAfterLogin action;
    private final long delayMillis;

    public ActionAfterLoginThread(LoginMgr.ActionAfterLogin action, long delayMillis) {
        this.action = action;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        try {
            // An interrupt during the wait ends the thread without opening anything.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            return;
        }

        Runnable open = new Runnable() {
            @Override
            public void run() {
                // Only these three actions open a screen; the other actions reach the default
                // branch.
                switch (action) {
                    case ACTION_VERTIFY_MOBILE:
                        TelephoneVerify.Instance().SwitchToView();
                        break;
                    case ACTION_VERIFY_EMAIL:
                        MailVerify.Instance().SwitchToView();
                        break;
                    case ACTION_MOJOY_VERIFY_EMAIL:
                        MoJoyMailVerify.Instance().SwitchToView();
                        break;
                    default:
                        UjLog.LogWarn("ActionAfterLoginThread: nothing to open for " + action);
                        break;
                }
            }
        };

        Activity activity = MarsMain.Instance().GetActivity();
        // With no activity, the screen is opened from this background thread.
        if (activity == null) {
            open.run();
        } else {
            activity.runOnUiThread(open);
        }
    }
}
