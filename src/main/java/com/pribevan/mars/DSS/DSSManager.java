package com.pribevan.mars.DSS;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DSS (voice and image file service) side of the SDK: the DSS session key the uploads carry,
 * the image bytes the next image upload sends, the voice files kept in the app's "DSS" folder with
 * the map of their download keys, and playing them.
 */
public class DSSManager {
    private static DSSManager instance = null;

    /** The download key of the last voice uploaded. */
    public String currentDownloadKey = "";

    private String sessionKey = "";
    private byte[] buffer = null;
    private byte[] buffer2 = null;
    private JSONObject keyMap = null;
    private MediaPlayer player = null;

    public static DSSManager Instance() {
        if (instance == null) {
            instance = new DSSManager();
        }
        return instance;
    }

    public void SetSessionKey(String key) {
        sessionKey = key;
    }

    public String GetSessionKey() {
        return sessionKey;
    }

    /** The image an image upload sends (the large one of a message image). */
    public void SetBuffer(byte[] data) {
        buffer = data;
    }

    public byte[] GetBuffer() {
        return buffer;
    }

    /** The small image of a message image upload. */
    public void SetBuffer2(byte[] data) {
        buffer2 = data;
    }

    public byte[] GetBuffer2() {
        return buffer2;
    }

    public File GetDSSFolder() {
        return MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
    }

    public void CopyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] chunk = new byte[64 * 1024];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    out.write(chunk, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private JSONObject KeyMap() {
        if (keyMap == null) {
            keyMap = LocalStorage.getInstance().getJson("Mars_DSS_KeyMap", new JSONObject());
        }
        return keyMap;
    }

    // The file of a key in the DSS folder: the key's last path segment.
    private static String FileName(String downloadKey) {
        return downloadKey.substring(downloadKey.lastIndexOf("/") + 1);
    }

    /** Records that the key's file is in the DSS folder. */
    public void WriteDownloadKeyToKeyMap(String downloadKey) {
        try {
            KeyMap().put(downloadKey, FileName(downloadKey));
            LocalStorage.getInstance().setJson("Mars_DSS_KeyMap", KeyMap());
        } catch (JSONException e) {
            UjLog.LogErr(DSSManager.class.getSimpleName(), e);
        }
    }

    /**
     * Plays the key's voice file; a file not yet here is downloaded first, and the download plays
     * it. A mapped file that is gone is dropped from the map and downloaded again.
     */
    public void DownloadAndPlayFile(String downloadKey) {
        File file = new File(GetDSSFolder(), KeyMap().optString(downloadKey, FileName(downloadKey)));
        if (file.isFile()) {
            Play(file);
            return;
        }
        if (KeyMap().has(downloadKey)) {
            UjLog.LogErr("DSS file missing : " + file);
            KeyMap().remove(downloadKey);
            LocalStorage.getInstance().setJson("Mars_DSS_KeyMap", KeyMap());
        }
        NetworkManager.getInstance().send(NetworkDefine.AgentID.VoiceDownloadAgent, 1, new String[] { downloadKey });
    }

    private void Play(File file) {
        StopPlaying();
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    StopPlaying();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            UjLog.LogErr(DSSManager.class.getSimpleName(), e);
            StopPlaying();
        }
    }

    public void StopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
