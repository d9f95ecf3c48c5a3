/*
 * Uploads an image for a chat message and reports the result to the platform as
 * IMAGE_MESSAGE_UPLOAD_RESULT. getRequestBody copies args[0] into both fileName and requestUrl and
 * returns an empty body. onComplete passes the reply to handleUploadReply, which on status 0
 * derives large and small image keys from the returned download key.
 */
package com.pribevan.mars.net.imagemessageupload.request;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageUploadRequest extends com.pribevan.mars.core.net.HttpRequest {
	public ImageMessageUploadRequest(int cmd) {
		super(cmd);
	}	
	
	@Override
	public String getRequestBody(){
		fileName = requestUrl = args[0];
		return "";		
	}
	
	@Override
	public void onResponse(String data){
	}
	
	@Override
	public void onComplete(){
		UjLog.LogInfo("Record Upload Reply => " + tag);
		handleUploadReply(tag);
	}
	
	@Override
	public void onHttpError(String type, int errMsg){
		
	}

	public void handleUploadReply(String data){
		try{
			// Expects {"SVRCB":{"0":{"status":...}}}. A missing level throws JSONException, which
			// is reported as failure code 11, as a key of the wrong shape is.
			JSONObject main = new JSONObject(data).getJSONObject("SVRCB").getJSONObject("0");
			// status is read as text and parsed. A non-numeric value throws NumberFormatException,
			// which the JSONException handler below does not catch.
			int status = Integer.parseInt(main.getString("status"));
			if(status != 0){
				String fail = UjTools.GetStringResource("DSSUploadFail") + " : " + main.getString("status");
				UjTools.SafeToast(fail);
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", main.getString("status")});
			}				
			else{
				String downloadKey = main.getString(downloadKeyName);
				UjLog.LogInfo(downloadKey);
				String[] keys = downloadKey.split("/");
				// Example: "a/b/c.jpg" splits into three parts and gives "a/b/Lc.jpg" and
				// "a/b/Sc.jpg". Any other number of parts is reported with code "11".
				if (keys.length == 3) {
					String bigKey = keys[0] + "/" + keys[1] + "/L" + keys[2];
					String smallKey = keys[0] + "/" + keys[1] + "/S" + keys[2];
					String[] message = new String[] {
							"1", // param1  0是失敗 1是成功
							bigKey,
							smallKey
					};
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, message);
				} else {
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{ "0", "11" });
				}
				
				// Runs for every status-0 reply, whatever shape the download key had.
				String success = UjTools.GetStringResource("DSSUploadSuccess");
				UjTools.SafeToast(success);
			}
		}catch(JSONException e){
			UjLog.LogErr(ImageMessageUploadRequest.class.getSimpleName(), e);
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{ "0", "11" });
		}
	}
	
	/**
	 * Reply field that holds the download key in entry "0".
	 */
	private static String downloadKeyName = "downloadKey";
}
