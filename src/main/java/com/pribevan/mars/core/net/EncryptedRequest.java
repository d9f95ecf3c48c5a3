package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.SdkConfig;
import com.pribevan.mars.core.common.utils.TeaCipher;

import org.json.JSONObject;

/**
 * A request whose body is ciphered with TeaCipher under the SDK config's cipher key and sent as
 * the form field "e". With no key configured the body is sent plain, as "p".
 */
public abstract class EncryptedRequest extends HttpRequest {
    public EncryptedRequest(int requestType) {
        super(requestType);
    }

    public String encodeRequest(JSONObject json) {
        String key = SdkConfig.getInstance().getCipherKey();
        if (key == null || key.isEmpty()) {
            return encode(json);
        }
        return "e=" + urlEncode(TeaCipher.encrypt(json.toString(), key));
    }
}
