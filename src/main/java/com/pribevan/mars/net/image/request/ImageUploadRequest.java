/*
 * Reports a personal image upload whose target is encoded in requestUrl and not in a body.
 * getRequestBody derives that name from args and the player id. onComplete passes the reply in tag
 * to handleUploadReply, which shows a toast and sends the result to the platform through MarsMain.
 */
package com.pribevan.mars.net.image.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequest;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadRequest extends HttpRequest {

	private static String downloadKeyName = "downloadKey";
	private String itemId = "";
	private String ownerKey = "";

	public ImageUploadRequest(int msgId) {
		super(msgId);
	}

	public void handleUploadReply(String response) {
		try {
			JSONObject root = new JSONObject(response);
			JSONObject svrCb = root.getJSONObject("SVRCB");
			JSONObject reply = svrCb.getJSONObject("0");
			// Only JSONException is caught, so a status that is not an integer escapes as a
			// NumberFormatException.
			int status = Integer.parseInt(reply.getString("status"));
			if (status != 0) { // fail
				UjTools.SafeToast(UjTools.GetStringResource("DSSUploadFail") + " : " + reply.getString("status"));
				// The failure payload is {"0", status text}; the success path below sends {"1",
				// downloadKey}.
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT,
						new String[] { "0", reply.getString("status") });
				return;
			}
			String downloadKey = reply.getString(downloadKeyName);
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT,
					new String[] { "1", downloadKey });
			UjTools.SafeToast(UjTools.GetStringResource("DSSUploadSuccess"));
		} catch (JSONException e) {
			UjLog.LogErr(ImageUploadRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public void onComplete() {
		UjLog.LogInfo("Record Upload Reply => " + tag);
		handleUploadReply(tag);
	}

	@Override
	public String getRequestBody() {
		itemId = args[0];
		String playerId = LoginMgr.Instance().GetPlayerID();
		String teamId = args[1];
		String guildId = args[2];
		requestUrl = itemId + "_" + playerId;
		ownerKey = playerId;
		// Team and guild are appended only when both are non-empty. For example, item "7", player
		// "p", team "t" and guild "g" give "7_p_t_g", while an empty guild gives "7_p". args needs
		// at least three non-null entries.
		if (!teamId.equals("") && !guildId.equals("")) {
			requestUrl = requestUrl + "_" + teamId + "_" + guildId;
			ownerKey = ownerKey + "_" + teamId + "_" + guildId;
		}
		return "";
	}

	@Override
	public void onResponse(String resData) {
	}

	@Override
	public void onHttpError(String message, int code) {
	}
}
