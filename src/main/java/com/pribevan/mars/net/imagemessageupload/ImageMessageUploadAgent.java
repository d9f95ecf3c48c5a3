/*
 * Queue for image-message uploads. Command 1 becomes an ImageMessageUploadRequest built with
 * request code 1006 and an upload progress message. Any other command, and any call with a
 * subcommand, yields null.
 */
package com.pribevan.mars.net.imagemessageupload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequestQueue;

public class ImageMessageUploadAgent extends HttpRequestQueue {
	public ImageMessageUploadAgent(String domain){super(domain);}
	@Override
	public com.pribevan.mars.core.net.HttpRequest buildRequest(int cmd){
		com.pribevan.mars.core.net.HttpRequest inst = null;
		switch(cmd){
			case 1:
				inst = new com.pribevan.mars.net.imagemessageupload.request.ImageMessageUploadRequest(1006);
				inst.showProgress(UjTools.GetStringResource("ImageUpload"));
				break;			
		}
			
		return inst;		
	}
	
	@Override
	public com.pribevan.mars.core.net.HttpRequest buildRequest(int cmd, int subCmd){
		return null;
	}	
}
