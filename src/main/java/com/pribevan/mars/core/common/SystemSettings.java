/*
 * Stores string settings, encrypted with TeaCipher, inside one SystemData that SystemDataStore
 * persists under a fixed data key. getInstance loads that object once. A null read creates a new
 * SystemData. The "-1" result leaves it null, so setValue and getValue do nothing. Any other
 * result is used as stored. Keys are namespaced with the environment prefix and version name, and
 * all state is static, fixed by the first construction.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.TeaCipher;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public class SystemSettings {
    private static SystemSettings instance = null;
    private static String versionName = "";
    private static boolean ready = false;
    private static boolean externalReady = false;
    private static SystemData _data;
    private static String keyPrefix = "";
    /**
     * The whole SystemData is written under this one key. The store adds only its version prefix,
     * so every environment shares the same file.
     */
    private static String dataKey = "2bj4yvmp4";

    public static SystemSettings getInstance() {
        if (instance == null) {
            instance = new SystemSettings();
        }
        // Checked on every call, so a null left by the "-1" case is retried on the next
        // getInstance.
        if (_data == null) {
            Object o;
            if ((o = SystemDataStore.getInstance().read(dataKey)) == null) {
                UjLog.LogInfo("New SystemData");
                _data = new SystemData();

            }
            // -1 is return value from read function when permission denied
            else if (o == "-1") {
                UjLog.LogInfo("SystemData permission denied");
                _data = null;
            }
            else {
                // If the stored object is not a SystemData, for example a plain HashMap allowed by
                // the store's class list, the cast throws ClassCastException.
                _data = (SystemData)o;
                UjLog.LogInfo("Get SystemData From Serializable Data");
            }
        }

        return instance;
    }

    public SystemSettings() {
        try {
            // Read only once, so if ConfigData.setServiceUrl has not run yet the prefix stays ""
            // for the life of this class. For example, "dev" gives the prefix "dev-".
            String environment = ConfigData.getInstance().getEnvironment();
            if (environment != null) {
                if (!environment.equals(""))
                    environment = environment + "-";
                else
                    environment = "";
            }
            else {
                environment = "";
            }
            keyPrefix = environment;

            String str = MarsDefine.VERSION;
            int idx = str.indexOf(".");

            if (idx == -1) {
                ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }

            // externalReady is set only here, so storage mounted later is not picked up.
            if ("mounted".equals(Environment.getExternalStorageState()))
            {

                UjLog.LogInfo("External storage get.");
                externalReady = true;
            }

            versionName = str.substring(0, idx);
            ready = true;
            UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + versionName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setValue(String key, String value) {
        if (!MarsDefine.USE_SYSTEM_DATA)
        {
            return;
        }

        if (UjTools.IsUseScopedStorage())
        {
            UjLog.LogWarn("[SystemSetting SetValue] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return;
        }

        if (_data == null) {
            UjLog.LogWarn("_data = null");
            return;
        }

        if (!externalReady) {
            UjLog.LogWarn("external storage not ready.");
            return;
        }

        if (!ready) {
            UjLog.LogErr("SytemSetting  not ready.");
            return;
        }

        value = TeaCipher.encrypt(value, "MARS");

        // With environment "dev", VERSION "3.1" and key "token", the stored key is "dev-3_token".
        key = keyPrefix + versionName + "_" + key;
        UjLog.LogInfo("SystemSetting Key => " + key + ", Set Value => " + value);

        _data.put(key, value);
        // Each call rewrites the whole SystemData, including every earlier value.
        SystemDataStore.getInstance().write(dataKey, _data);
    }

    public String getValue(String key) {
        if (!MarsDefine.USE_SYSTEM_DATA) {
            return "";
        }

        if (UjTools.IsUseScopedStorage())
        {
            UjLog.LogWarn("[SystemSetting GetValue] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return "";
        }

        if (_data == null) {
            UjLog.LogWarn("_data = null");
            return "";
        }

        if (!externalReady) {
            UjLog.LogWarn("external storage not ready.");
            return "";
        }

        if (!ready) {
            UjLog.LogErr("SytemSetting not ready.");
            return "";
        }

        String ret = "";

        key = keyPrefix + versionName + "_" + key;
        // SystemData.get returns null when its check fails, so such values read as "".
        Object objret = _data.get(key);
        if (objret != null) {
            ret = objret.toString();
        }
        if (!ret.equals("")) {
            ret = TeaCipher.decrypt(ret, "MARS");
        }

        return ret;
    }
}
