/*
 * Persists serialized objects as files under external storage at pribevan/<prefix>/<encoded key>,
 * where the prefix is VERSION up to its first dot. write and read share the same guard steps and
 * key encoding. write also fills an in-memory cache that read checks before disk. read
 * deserializes against a class allow list. It returns null for disabled, missing or unreadable
 * data, and "-1" when read permission is denied or an existing file cannot be opened.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SystemDataStore
{
    private static SystemDataStore instance = null;
    /**
     * This static is set by the constructor. If VERSION has no dot it stays "", ready is false,
     * and every read and write stops early.
     */
    private static String versionPrefix = "";
    private boolean ready = false;
    /**
     * Keyed by the encoded file name. Only write adds entries and nothing removes them, so within
     * a process read returns the very object that was written.
     */
    private HashMap<String, Object> memoryCache = null;
    /**
     * Every class descriptor in the stream, superclasses included, must be listed here or reading
     * fails with InvalidClassException. Number is needed because the boxed types extend it.
     */
    private static final Set<String> READABLE_CLASSES = new HashSet<String>(Arrays.asList(
            SystemData.class.getName(),
            HashMap.class.getName(),
            String.class.getName(),
            Number.class.getName(),
            Integer.class.getName(),
            Long.class.getName(),
            Short.class.getName(),
            Byte.class.getName(),
            Double.class.getName(),
            Float.class.getName(),
            Boolean.class.getName(),
            Character.class.getName()));

    public static SystemDataStore getInstance()
    {
        if (instance == null) {
            instance = new SystemDataStore();
        }
        return instance;
    }

    public SystemDataStore() {
        try {
            this.memoryCache = new HashMap<String, Object>();

            String str = MarsDefine.VERSION;

            int idx = str.indexOf(".");

            if (idx == -1) {
                this.ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }

            // For example, VERSION "3.12.0" gives prefix "3".
            versionPrefix = str.substring(0, idx);
            this.ready = true;
        }
        catch (Exception e) {
            // An exception here leaves ready false, so reads and writes return early.
            e.printStackTrace();
        }
    }

    public void write(String key, Object obj) {
        if (!MarsDefine.USE_SYSTEM_DATA) {
            return;
        }

        if (UjTools.IsUseScopedStorage())
        {
            UjLog.LogWarn("[SystemSetting WriteData] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return;
        }

        if (!this.ready) {
            UjLog.LogErr("Project name error, not ready.");
            return;
        }

        if (!PermissionManager.Instance().CheckPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
        {
            UjLog.LogErr("Write storage permission denied");
            return;
        }
        // Uses the same prefix and encoding as read, so both reach one file. With prefix "3", key
        // "abc" becomes "3_abc" before Base64 encoding.
        key = versionPrefix + "_" + key;

        // File name is the Base64 form of the key without symbol characters
        key = Base64Kit.Encode(key.getBytes())
                .replace("+", "")
                .replace("-", "")
                .replace("/", "")
                .replace("_", "")
                .replace("=", "");

        // The object is cached before the disk write, so a later read in this process returns it
        // even if that write fails.
        this.memoryCache.put(key, obj);

        String folderPath = Environment.getExternalStorageDirectory().toString() + File.separator + "pribevan";

        folderPath = folderPath + File.separator + versionPrefix;

        String path = folderPath + File.separator + key;

        UjLog.LogInfo("UJ write data, folder path = > " + folderPath + ", file path => " + path);

        try {
            File folder = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "pribevan");
            File versionFolder = new File(folderPath);
            File f = new File(path);

            // mkdir creates one level, hence the two steps. A folder that cannot be made surfaces
            // as a FileNotFoundException from the stream below, which is caught and printed.
            if (!folder.exists()) {
                folder.mkdir();
            }

            if (!versionFolder.exists()) {
                versionFolder.mkdir();
            }

            // both streams are closed whether or not the write succeeds
            try (FileOutputStream fos = new FileOutputStream(f);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(obj);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public Object read(String key)
    {
        if (!MarsDefine.USE_SYSTEM_DATA) {
            return null;
        }

        if (UjTools.IsUseScopedStorage())
        {
            UjLog.LogWarn("[SystemSetting ReadData] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return null;
        }

        if (!this.ready) {
            UjLog.LogErr("Project name error, not ready.");
            return null;
        }

        if (!PermissionManager.Instance().CheckPermission("android.permission.READ_EXTERNAL_STORAGE"))
        {
            UjLog.LogErr("Read storage permission denied");
            // SystemSettings.getInstance treats this "-1" differently from null.
            return "-1";
        }

        key = versionPrefix + "_" + key;

        key = Base64Kit.Encode(key.getBytes())
                .replace("+", "")
                .replace("-", "")
                .replace("/", "")
                .replace("_", "")
                .replace("=", "");

        String folderPath = Environment.getExternalStorageDirectory().toString() + File.separator + "pribevan";

        folderPath = folderPath + File.separator + versionPrefix;

        String path = folderPath + File.separator + key;
        UjLog.LogInfo("UJ read data, folder path = > " + folderPath + ", file path => " + path);

        // The cache is checked after the permission test, so cached data still needs
        // READ_EXTERNAL_STORAGE.
        if (this.memoryCache.containsKey(key)) {
            return this.memoryCache.get(key);
        }

        try
        {
            File folder = new File(folderPath);
            File f = new File(path);

            // A missing file returns null, which SystemSettings takes as a cue to create fresh
            // data.
            if (!f.exists()) {
                UjLog.LogErr("SystemData Read error. path => " + path);
                return null;
            }

            // both streams are closed also when the file is corrupt or holds another class
            try (FileInputStream fis = new FileInputStream(f);
                 ObjectInputStream ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Rejecting a class before super.resolveClass means no class outside the list
                    // is loaded from the file.
                    if (!READABLE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in system data");
                    }
                    return super.resolveClass(desc);
                }
            }) {
                return ois.readObject();
            }
        }
        catch (StreamCorruptedException e) {
            // StreamCorruptedException and InvalidClassException are IOExceptions. Corrupt or
            // disallowed content ends up returning null.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "-1";
        } catch (IOException e) {
            e.printStackTrace();
        }
         catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception other than FileNotFoundException.
        return null;
    }

}
