package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.core.MarsMain;

public class PermissionManager {
	private static PermissionManager instance = null;

	public static PermissionManager Instance() {
		if (instance == null) {
			instance = new PermissionManager();
		}
		return instance;
	}

	/**
	 * False when the permission is denied or no context is available yet.
	 */
	public boolean CheckPermission(String permission) {
		Context context = MarsMain.Instance().GetContext();
		if (context == null) {
			return false;
		}
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True only when every permission is granted; an empty list is granted.
	 */
	public boolean CheckPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (!CheckPermission(permission)) {
				return false;
			}
		}
		return true;
	}
}
