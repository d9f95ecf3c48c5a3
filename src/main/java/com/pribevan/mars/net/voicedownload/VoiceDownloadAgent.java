/*
 * Queue for voice downloads. Command 1 becomes a VoiceDownloadRequest built with request code 1004
 * and a download progress message. Any other command, and any call with a subcommand, yields null.
 */
package com.pribevan.mars.net.voicedownload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequestQueue;

public class VoiceDownloadAgent extends HttpRequestQueue {
	public VoiceDownloadAgent(String domain){super(domain);}
	@Override
	public com.pribevan.mars.core.net.HttpRequest buildRequest(int cmd){
		com.pribevan.mars.core.net.HttpRequest inst = null;
		switch(cmd){
			case 1:
				inst = new com.pribevan.mars.net.voicedownload.request.VoiceDownloadRequest(1004);
				inst.showProgress(UjTools.GetStringResource("VoiceDownload"));
				break;			
		}				
			
		return inst;		
	}
	
	@Override
	public com.pribevan.mars.core.net.HttpRequest buildRequest(int cmd, int subCmd){
		return null;
	}	
}
