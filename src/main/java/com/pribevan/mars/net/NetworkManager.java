/*
 * Keeps one HttpRequestQueue per NetworkDefine.AgentID and routes numbered commands to it. The
 * constructor builds six agents from ConfigData URLs through registerAgent, then installs
 * cancelCallback as the queue's static safe-delete hook. Each send checks the command against its
 * agent, forwards it, and records the returned request ID against that agent in requestAgents. The
 * hook removes the entry when the queue reports the request deleted. checkNetwork is a separate
 * precheck that reports an offline state by toast and by a platform message.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.ConfigData;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequestQueue;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.HashMap;
import java.util.Map;

public class NetworkManager {
	/**
	 * Assigned to a static field of HttpRequestQueue in the constructor, so a later NetworkManager
	 * replaces the hook and only that instance's requestAgents is pruned from then on.
	 */
	HttpRequestQueue.SafeDeleteCallback cancelCallback = new HttpRequestQueue.SafeDeleteCallback(){
		@Override
		public void onSafeDelete(int reqID){
			requestAgents.remove(reqID);
		}
	};
	
	private Map<NetworkDefine.AgentID, HttpRequestQueue> agents = new HashMap<NetworkDefine.AgentID, HttpRequestQueue>();
	/**
	 * Maps each outstanding request ID to the agent that issued it; send adds entries and
	 * cancelCallback removes them.
	 */
	private Map<Integer, NetworkDefine.AgentID> requestAgents = new HashMap<Integer, NetworkDefine.AgentID>();
	
	private static NetworkManager instance = null;

	public boolean checkNetwork(){
		NetworkState currentNetState = NetworkState.getInstance();
		if(!currentNetState.isNetworkOnline()){
			String networkCon = UjTools.GetStringResource("NetworkConError");
			UjTools.SafeToast(networkCon);
			// The NET_ERROR message carries "-1" and the literal "NetworkDetect" as agent and
			// command IDs, in place of the values a real request would carry.
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String [] {"2", "-1", "agentID=" + "NetworkDetect", "cmdID=" + "NetworkDetect"});
			return false;
		}
		return true;
	}
	
	/**
	 * Creates the shared instance lazily on first call; the constructor is public, so other
	 * instances can still be made directly.
	 */
	public static NetworkManager getInstance(){
		if(instance == null)
		{
			instance = new NetworkManager();
		}

		return instance;
	}
	
	/**
	 * GameAgent is not registered here, so getAgent(GameAgent) returns null until registerAgent is
	 * called for it.
	 */
	public NetworkManager() {
		registerAgent(NetworkDefine.AgentID.MarsAgent, ConfigData.getInstance().getServiceUrl());
		registerAgent(NetworkDefine.AgentID.ApiAgent, ConfigData.getInstance().getServiceUrl());
		registerAgent(NetworkDefine.AgentID.VoiceUploadAgent, ConfigData.getInstance().getDssUploadUrl());
		registerAgent(NetworkDefine.AgentID.VoiceDownloadAgent, ConfigData.getInstance().getDssDownloadUrl());
		registerAgent(NetworkDefine.AgentID.ImagePersonalUploadAgent, ConfigData.getInstance().getImagePersonalUploadUrl());
		registerAgent(NetworkDefine.AgentID.ImageMessageUploadAgent, ConfigData.getInstance().getImageMessageUploadUrl());	
		
		HttpRequestQueue.doAfterSafeDeleteProcesser = cancelCallback;
	}
	
	/**
	 * Replaces any agent already stored under id and tags the new queue with the enum constant's
	 * name as its agentID.
	 */
	public void registerAgent(NetworkDefine.AgentID id, String domain) {
		HttpRequestQueue inst = null;
		switch(id){
			case MarsAgent:
				inst = new MarsNetworkAgent(domain);
				break;
			case GameAgent:
			{
				inst = new com.pribevan.mars.net.game.GameAgent(domain);
			}
				break;
			case ApiAgent:
				inst = new com.pribevan.mars.net.api.ApiAgent(domain);
				break;
			case VoiceUploadAgent:
				inst = new com.pribevan.mars.net.voiceupload.VoiceUploadAgent(domain);
				break;
			case VoiceDownloadAgent:
				inst = new com.pribevan.mars.net.voicedownload.VoiceDownloadAgent(domain);
				break;
			case ImagePersonalUploadAgent:
				inst = new com.pribevan.mars.net.imagepersonalupload.ImagePersonalUploadAgent(domain);
				break;
			case ImageMessageUploadAgent:
				inst = new com.pribevan.mars.net.imagemessageupload.ImageMessageUploadAgent(domain);
				break;
			default:
				inst = null;
		}
					
		agents.put(id, inst);
		inst.agentID = id.toString();
	}	
	
	public HttpRequestQueue getAgent(NetworkDefine.AgentID id){
		return agents.get(id);
	}
	
	/**
	 * Returns -1 both when cmd is invalid for the agent and when the queue itself returns -1; only
	 * a real request ID is recorded in requestAgents.
	 */
	public int send(NetworkDefine.AgentID agent, int cmd, String[] args){
		HttpRequestQueue agentHandler = getAgent(agent);
		boolean valid = agentHandler.isCmdValid(cmd);
		if(!valid)
			return -1;
		int reqID = agentHandler.send(cmd, args);
		
		if(reqID != -1) requestAgents.put(reqID, agent);
		
		return reqID;		
	}
	
	/**
	 * Works like the three-argument send but passes subCmd through to the queue; validity is still
	 * checked on cmd alone.
	 */
	public int send(NetworkDefine.AgentID agent, int cmd, int subCmd, String[] args){
		HttpRequestQueue agentHandler = getAgent(agent);
		boolean valid = agentHandler.isCmdValid(cmd);
		if(!valid)
			return -1;
		
		int reqID = agentHandler.send(cmd, subCmd, args);
		if(reqID != -1) requestAgents.put(reqID, agent);
		
		return reqID;		
	}
}
