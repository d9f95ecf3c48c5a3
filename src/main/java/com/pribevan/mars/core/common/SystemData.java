/*
 * Serializable key/value map tied to a serial. The constructor stores a TeaCipher-encrypted copy
 * of the serial under "check", and put refuses that key. get returns null for every key unless
 * "check" decrypts back to the serial held in the object.
 */
package com.pribevan.mars.core.common;

import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.TeaCipher;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.Serializable;
import java.util.HashMap;

public class SystemData implements Serializable {
    private HashMap<Object, Object> data;
    /**
     * This field is serialized with the object, and deserialization does not run the constructor.
     * So a restored instance checks against the serial saved with it.
     */
    private String serial = "";

    public SystemData() {
        this.serial = Build.SERIAL;
        this.data = new HashMap();

        if (MarsDefine.ENABLE_DEPRECATED_SERIAL_HANDLER) {
            if (this.serial.equals("unknown")) {
                this.serial = UjTools.GetUniqueUIDForDevice();
            }
        }

        this.data.put("check", TeaCipher.encrypt(this.serial, "MARS"));
    }

    public void put(Object key, Object obj) {
        // Only String keys are screened. A null key throws NullPointerException at getClass.
        if (key.getClass().equals(String.class))
        {
            String key_ = (String)key;
            if (key_.equals("check"))
            {
                UjLog.LogErr("Mars Err, Invalid key [" + key_ + "]");
                return;
            }
        }

        this.data.put(key, obj);
    }

    public Object get(Object key)
    {
        if (!isValid()) {
            return null;
        }
        Object ret = null;
        if (this.data.containsKey(key)) {
            ret = this.data.get(key);
        }
        return ret;
    }

    // Data is valid only if the stored check value decodes to this device's serial
    private boolean isValid()
    {
        Object check = this.data.get("check");
        if (check == null) {
            return false;
        }
        if (check.getClass().equals(String.class))
        {

            if (TeaCipher.decrypt((String)check, "MARS").equals(this.serial)) {
                return true;
            }
        }

        UjLog.LogErr("SystemData check invalid");
        return false;
    }
}
