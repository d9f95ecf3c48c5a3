/*
 * Factory for voice upload requests. buildRequest maps type 1 to a VoiceUploadRequest with message
 * id 1003 and a progress text from the VoiceUpload resource. Every other type yields null, and
 * createRequest always returns null.
 */
package com.pribevan.mars.net.voiceupload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequest;
import com.pribevan.mars.core.net.HttpRequestQueue;
import com.pribevan.mars.net.voice.request.VoiceUploadRequest;

public class VoiceUploadAgent extends HttpRequestQueue {

	public VoiceUploadAgent(String netLoc) {
		super(netLoc);
	}

	@Override
	public HttpRequest buildRequest(int type) {
		HttpRequest request = null;
		switch (type) {
		case 1: {
			request = new VoiceUploadRequest(1003);
			request.showProgress(UjTools.GetStringResource("VoiceUpload"));
			break;
		}
		default:
			break;
		}
		return request;
	}

	@Override
	public HttpRequest createRequest(int cmd, int type) {
		return null;
	}
}
