package com.pribevan.mars.core.net;

/**
 * Base of the requests that build their own body or upload and read the reply text in tag
 * themselves (DSS uploads and downloads, game web API calls).
 */
public abstract class HttpRequest extends NetRequest {
    public String downloadKey = "";
    public String fileName = "";

    public HttpRequest(int requestType) {
        super(requestType);
    }
}
