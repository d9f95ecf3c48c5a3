/*
 * Handles the result of a voice upload and the local recording. getRequestBody stores args[1] in
 * requestUrl and args[0] in responseText, and onComplete hands the reply in tag to
 * handleUploadReply. On failure, the file at VoiceRecorder's current path is deleted. On success,
 * the download key is set on DSSManager, the recording is moved into the DSS folder and the key is
 * written to DSSManager's key map. The platform is told the result through a message chosen by
 * type.
 */
package com.pribevan.mars.net.voice.request;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequest;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploadRequest extends HttpRequest {

	private static String downloadKeyName = "downloadKey";

	public VoiceUploadRequest(int msgId) {
		super(msgId);
	}

	private void deleteVoiceFile() {
		File file = new File(VoiceRecorder.Instance().currentVoicePath);
		file.delete();
	}

	// Moves the recorded voice file into the DSS folder, named after the last part of the download key
	private void copyVoiceFile(String downloadKey) {
		try {
			File voiceFile = new File(VoiceRecorder.Instance().currentVoicePath);
			File cacheDir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
			String[] segments = downloadKey.split("/");
			// For example, the key "a/b/c.amr" gives the file name "c.amr"; a key with no slash is
			// used whole.
			String fileName = segments[segments.length - 1];
			File copyFile = new File(cacheDir, fileName);
			DSSManager.Instance().CopyFile(voiceFile, copyFile);
			// The original is deleted only after CopyFile returns. An IOException skips the delete
			// and is swallowed, so the recording stays where it was.
			voiceFile.delete();
		} catch (IOException e) {
		}
	}

	public void handleUploadReply(String response) {
		try {
			JSONObject root = new JSONObject(response);
			JSONObject svrCb = root.getJSONObject("SVRCB");
			JSONObject reply = svrCb.getJSONObject("0");
			// requestUrl holds "<type>_<extra>"
			String[] segments = requestUrl.split("_");
			// Type 1 reports the personal result and type 2 the message result. Any other type
			// sends no message but still shows the toast and, on failure, deletes the file. For
			// example, "1_abc" gives type 1 and segments[1] "abc", which the type 1 success message
			// carries, so type 1 needs a second segment.
			int type = Integer.parseInt(segments[0]);
			int status = Integer.parseInt(reply.getString("status"));
			if (status != 0) { // fail
				if (type == 2) {
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT,
							new String[] { "0", reply.getString("status") });
				} else if (type == 1) {
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT,
							new String[] { "0", reply.getString("status") });
				}
				deleteVoiceFile();
				UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail") + " : " + reply.getString("status"));
				return;
			}
			String downloadKey = reply.getString(downloadKeyName);
			// The key is set on DSSManager before the copy and the key-map write, and it stays set
			// even if the copy fails.
			DSSManager.Instance().currentDownloadKey = downloadKey;
			UjLog.LogInfo("Print DownloadKey => " + downloadKey);
			copyVoiceFile(downloadKey);
			DSSManager.Instance().WriteDownloadKeyToKeyMap(downloadKey);
			if (type == 2) {
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT,
						new String[] { "1", downloadKey });
			} else if (type == 1) {
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT,
						new String[] { "1", segments[1], downloadKey });
			}
			UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
		} catch (JSONException e) {
			UjLog.LogErr(VoiceUploadRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public void onComplete() {
		UjLog.LogInfo("Record Upload Reply => " + tag);
		handleUploadReply(tag);
	}

	@Override
	public String getRequestBody() {
		UjLog.LogInfo("VoiceUploadHandler arg [0] = " + args[0]);
		UjLog.LogInfo("VoiceUploadHandler arg [1] = " + args[1]);
		responseText = args[0];
		requestUrl = args[1];
		return "";
	}

	@Override
	public void onResponse(String resData) {
	}

	@Override
	public void onHttpError(String message, int code) {
	}
}
