package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.DebugConfig;

public class UjLog {
	private static final String TAG = "MarsSDK";

	public static void LogDebug(String msg) {
		write(Log.DEBUG, msg);
	}

	public static void LogInfo(String msg) {
		write(Log.INFO, msg);
	}

	public static void LogWarn(String msg) {
		write(Log.WARN, msg);
	}

	public static void LogErr(String msg) {
		write(Log.ERROR, msg);
	}

	/**
	 * sendToServer marks an error that should also reach the server log. Nothing sends it yet, so
	 * the mark is only written into the local log line.
	 */
	public static void LogErr(String msg, boolean sendToServer) {
		write(Log.ERROR, sendToServer ? "[server] " + msg : msg);
	}

	public static void LogErr(String msg, Throwable e) {
		write(Log.ERROR, msg + "\n" + Log.getStackTraceString(e));
	}

	// Priorities below DebugConfig.Debug_Threshold are dropped.
	private static void write(int priority, String msg) {
		if (priority < DebugConfig.Debug_Threshold) {
			return;
		}
		Log.println(priority, TAG, String.valueOf(msg));
	}
}
