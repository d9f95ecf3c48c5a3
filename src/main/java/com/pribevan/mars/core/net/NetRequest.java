package com.pribevan.mars.core.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Root type of every queued request. The request classes come in several families that name the
 * same steps differently, so this base holds the fields of all of them and calls every hook a
 * family may override: each class overrides only its own, the rest are no-ops.
 * Body: params and requestArgs get the args, then the first non-null of getTransmitData,
 * buildRequest, buildBody and buildRequestData is sent. Every pack helper (encode, POST,
 * packRequest, toRequestString, packRequestData) gives the form body "p=" + the URL-encoded JSON.
 * Reply: the SVRCB entry whose "reply" is this request's reply id (else entry "0") goes into
 * reply, response, responseJson and replyData, then every reply hook runs, whatever the status.
 */
public abstract class NetRequest extends NetTaskHandlerBase {
    /** The HTTP kind the queue opens: 1001 GET, 1002 form POST, 1003-1006 DSS transfers. */
    public int requestType;
    public int httpCode;
    /** Appended to the agent's base URL as "/" + subPath when not empty. */
    public String subPath = "";
    public boolean sessionRequired = false;

    // wire cmd and reply id, under each family's names
    public int replyCmd, commandId, replyId, requestCmd, responseCmd, replyCode;
    public int cmdCode, responseCode, cmdId, resultCmdId, subCmd, commandType;
    public String cmdName = "";

    public String[] params;
    public String[] requestArgs;
    public JSONObject reply, response, responseJson, replyData;

    public NetRequest(int requestType) {
        super(requestType);
        this.requestType = requestType;
    }

    // ---- body ----
    @Override
    public String getRequestBody() {
        params = args;
        requestArgs = args;
        String body = getTransmitData();
        if (body == null) body = buildRequest();
        if (body == null) body = buildBody();
        if (body == null) body = buildRequestData();
        onRequestSent(body);
        return body;
    }

    public String getTransmitData() { return null; }
    public String buildRequest() { return null; }
    public String buildBody() { return null; }
    public String buildRequestData() { return null; }

    public String encode(JSONObject json) {
        return "p=" + urlEncode(json.toString());
    }

    public String POST(JSONObject json) { return encode(json); }
    public String packRequest(JSONObject json) { return encode(json); }
    public String toRequestString(JSONObject json) { return encode(json); }
    public String packRequestData(JSONObject json) { return encode(json); }

    protected static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getParams(int index) {
        return params[index];
    }

    public String getParam(int index, String def) {
        if (params != null && index < params.length && params[index] != null)
            return params[index];
        return def;
    }

    /** Never retried: the queue would drop the request without any callback. */
    public boolean shouldRetry() {
        return false;
    }

    // ---- reply ----
    /** The first non-zero reply id any family set. */
    public int getReplyId() {
        int[] ids = {replyCmd, replyId, responseCmd, replyCode, responseCode, resultCmdId, subCmd};
        for (int id : ids) {
            if (id != 0) return id;
        }
        return 0;
    }

    @Override
    public void onComplete() {
        responseText = tag;
        try {
            JSONObject svrcb = new JSONObject(tag).getJSONObject("SVRCB");
            JSONObject entry = null;
            int id = getReplyId();
            Iterator<String> keys = svrcb.keys();
            while (entry == null && id != 0 && keys.hasNext()) {
                JSONObject item = svrcb.optJSONObject(keys.next());
                if (item != null && item.optInt("reply", 0) == id) entry = item;
            }
            if (entry == null) entry = svrcb.getJSONObject("0");
            reply = response = responseJson = replyData = entry;
        } catch (JSONException e) {
            onServiceError();
            return;
        }
        onSuccess();
        onReply();
        onResponse();
        parseResponse();
        processResponse();
    }

    public void onSuccess() {}
    public void onReply() {}
    public void onResponse() {}
    public void parseResponse() {}
    public void processResponse() {}

    @Override
    public void onResponse(String response) {}

    // ---- errors ----
    /** No reply at all (timeout, bad URL, I/O, interrupted): the queue's own -100. */
    @Override
    public void handleError(String requestUrl) {
        super.handleError(requestUrl);
        onFailure(exception);
        onFailed(exception);
        onNetError(exception);
        onRequestFailed(exception, -100);
    }

    /** A reply other than HTTP 200, or -100 after an unknown exception. */
    @Override
    public void onHttpError(String requestUrl, int code) {
        onError(requestUrl, code);
        onNetworkFailure(requestUrl, code);
        onRequestFailed(requestUrl, code);
        onFailedWithCode(requestUrl, code);
        onFailureWithCode(requestUrl, code);
    }

    public void onRequestSent(String body) {}
    public void onFailure(String message) {}
    public void onFailed(String message) {}
    public void onNetError(String message) {}
    public void onRequestFailed(String message, int code) {}
    public void onError(String message, int code) {}
    public void onNetworkFailure(String message, int code) {}
    public void onFailedWithCode(String message, int code) {}
    public void onFailureWithCode(String message, int code) {}
}
