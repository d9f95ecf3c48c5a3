package com.pribevan.mars.recordofvoice;

import android.Manifest;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message with MediaRecorder into the app's "Voice" folder and uploads it to DSS.
 * The file is named "<type>_<extra>" (type 1 personal, 2 message), the name the upload reply
 * reads back.
 */
public class VoiceRecorder {
    private static VoiceRecorder instance = null;

    /** The file being, or last, recorded. */
    public String currentVoicePath = "";

    private MediaRecorder recorder = null;
    private String folder = "";
    private String fileName = "";

    public static VoiceRecorder Instance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    /**
     * Starts recording; false without the RECORD_AUDIO permission or when the recorder fails.
     */
    public boolean StartRecord(int type, String extra) {
        if (!PermissionManager.Instance().CheckPermission(Manifest.permission.RECORD_AUDIO)) {
            UjLog.LogWarn("VoiceRecorder: RECORD_AUDIO not granted");
            return false;
        }
        StopRecord(false);

        Context context = MarsMain.Instance().GetContext();
        File dir = context.getExternalFilesDir("Voice");
        if (dir == null) {
            dir = context.getCacheDir();
        }
        folder = dir.getAbsolutePath();
        fileName = type + "_" + extra;
        currentVoicePath = new File(dir, fileName).getAbsolutePath();

        try {
            recorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(context) : new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(currentVoicePath);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            UjLog.LogErr(VoiceRecorder.class.getSimpleName(), e);
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            return false;
        }
    }

    /**
     * Stops recording and, when upload is set, sends the file to DSS; the reply reports the result
     * with the file's download key.
     */
    public void StopRecord(boolean upload) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded; the file is then unusable
            UjLog.LogErr(VoiceRecorder.class.getSimpleName(), e);
            upload = false;
        }
        recorder.release();
        recorder = null;

        if (upload) {
            NetworkManager.getInstance().send(NetworkDefine.AgentID.VoiceUploadAgent, 1, new String[] { folder, fileName });
        }
    }
}
