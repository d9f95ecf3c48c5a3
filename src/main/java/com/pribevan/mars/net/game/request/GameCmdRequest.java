/*
 * Sends a game command as an encrypted JSON request and forwards the decrypted reply entries to
 * the platform. getRequestBody packs cmd, the login session and the comma-joined args into JSON
 * and hands it to encodeRequest. onComplete decrypts the reply text with
 * NetworkDefine.Decrypt_Reply and passes it to handleReply, which walks the numbered SVRCB
 * entries.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCmdRequest extends com.pribevan.mars.core.net.EncryptedRequest {
	/**
	 * subCmd is stored on the inherited field, because the parent constructor takes only cmd.
	 */
	public GameCmdRequest(int cmd, int subCmd) {
		super(cmd);
		this.subCmd = subCmd;
	} 
	
	@Override
	public void onComplete(){
		tag = NetworkDefine.Decrypt_Reply(tag);
		UjLog.LogInfo("ResData : " + tag);
		handleReply(tag);
	}	
	
	/**
	 * Entries with reply 51 are skipped. Reply 56 goes to MarsAgentErrorHandler and ends handling of
	 * later entries. Every other entry is forwarded whole as ADD_PROTOCOL.
	 */
	public void handleReply(String data){
		try{
			JSONObject main = new JSONObject(data).getJSONObject("SVRCB");
			int reply = 51;
			
			int i =0;
			boolean checkDone = false;
		
			// walks the numbered entries "0", "1", ... until one is missing
			while(!checkDone){
				String index = Integer.toString(i);
				if(main.has(index)){
					JSONObject cmdData = main.getJSONObject(index);
					// Example: entry "0" has reply 51 and entry "1" has reply 40, with no "2".
					// Entry "0" is skipped, "1" is sent as ADD_PROTOCOL, and the loop stops at the
					// missing "2".
					if(cmdData.getInt("reply") == reply)
					{
						i++;
						continue;
					}
					else if(cmdData.getInt("reply") == MarsAgentErrorHandler.REPLY_UPDATE_LOGIN){
						MarsAgentErrorHandler.handleError(cmdData);
						return;
					}					
					
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{cmdData.toString()});
					i++;
				}
				else {
					checkDone = true;
				}
			}
		}catch(JSONException e){
			// A JSONException partway through keeps the messages already sent for earlier entries.
			UjLog.LogErr(GameCmdRequest.class.getSimpleName(), e);
		}
	}
	
	@Override
	public String getRequestBody(){
		String dataVals = "";
		// Each argument is followed by a comma, so args {"a","b"} give "a,b," with a trailing
		// comma, and empty args give an empty data field.
		for (String arg : args) {
			dataVals += arg;
			dataVals += ",";
		}
	
		JSONObject main = new JSONObject();
		try
		{
			main.put("cmd", cmd);
			main.put("session", LoginMgr.Instance().GetLoginSession());
			main.put("data", dataVals);
		}
		catch(JSONException e) {
			UjLog.LogErr(GameCmdRequest.class.getSimpleName(), e);
		}
			
		return encodeRequest(main);
	}

	@Override
	public void onResponse(String data){
	}

	@Override
	public void onHttpError(String type, int errMsg){
	}
}
