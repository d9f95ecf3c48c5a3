/*
 * Asks once for every permission in the given list that PermissionManager reports as not held. It
 * does nothing when all are held or when MarsMain has no activity.
 */
package com.pribevan.mars.view.frame.login;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.view.frame.base.BaseFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the host activity, on the UI thread, for those of the permissions a screen needs that are
 * not granted yet. The activity receives the answer.
 */
public class PermissionRequestRunnable implements Runnable {
    /**
     * Android passes this code back with the permission result, so the answer can be matched to
     * this request.
     */
    public static final int REQUEST_CODE = 1001;

    private final BaseFrame frame;
    private final String[] permissions;

    public PermissionRequestRunnable(BaseFrame frame, String[] permissions) {
        this.frame = frame;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        // Only ungranted permissions go into the request, so permissions already held are never
        // asked for again.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!PermissionManager.Instance().CheckPermission(permission)) {
                missing.add(permission);
            }
        }
        Activity activity = MarsMain.Instance().GetActivity();
        // Returns before logging, so a run that has nothing to ask for, or no activity to ask
        // through, leaves no trace.
        if (missing.isEmpty() || activity == null) {
            return;
        }
        UjLog.LogInfo("Requesting permissions for " + frame.getLayoutName() + ": " + missing);
        // An empty array makes toArray size the result to the list. For example, two missing
        // permissions give a two-element array in a single request.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }
}
