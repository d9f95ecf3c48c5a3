package com.pribevan.mars.core.net;

/**
 * Base of the request families that pack their body with packRequest, toRequestString or
 * packRequestData; all of their fields and hooks live in NetRequest.
 */
public abstract class BaseRequest extends NetRequest {
    public BaseRequest(int requestType) {
        super(requestType);
    }
}
