/*
 * Factory for image upload requests. buildRequest maps type 1 to an ImageUploadRequest with
 * message id 1005 and a progress text from the ImageUpload resource. Every other type yields null,
 * and createRequest always returns null.
 */
package com.pribevan.mars.net.imagepersonalupload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequest;
import com.pribevan.mars.core.net.HttpRequestQueue;
import com.pribevan.mars.net.image.request.ImageUploadRequest;

public class ImagePersonalUploadAgent extends HttpRequestQueue {

	public ImagePersonalUploadAgent(String netLoc) {
		super(netLoc);
	}

	@Override
	public HttpRequest buildRequest(int type) {
		HttpRequest request = null;
		switch (type) {
		case 1: {
			request = new ImageUploadRequest(1005);
			request.showProgress(UjTools.GetStringResource("ImageUpload"));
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
