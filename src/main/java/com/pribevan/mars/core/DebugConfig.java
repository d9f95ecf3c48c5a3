package com.pribevan.mars.core;

import android.util.Log;

/**
 * The lowest android.util.Log priority that is logged. PluginBase.setLogThreshold changes it.
 */
public class DebugConfig {
    public static int Debug_Threshold = Log.DEBUG;
}
