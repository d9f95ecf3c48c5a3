package com.pribevan.mars.net;

import com.pribevan.mars.core.common.SdkConfig;
import com.pribevan.mars.core.common.utils.TeaCipher;

/**
 * The agents NetworkManager registers, and the reply decryption of the ciphered game replies.
 */
public class NetworkDefine {
	public enum AgentID {
		MarsAgent, GameAgent, ApiAgent, VoiceUploadAgent, VoiceDownloadAgent, ImagePersonalUploadAgent, ImageMessageUploadAgent
	}

	/**
	 * Deciphers a reply with TeaCipher under the SDK config's cipher key. With no key configured
	 * the text is returned as it is.
	 */
	public static String Decrypt_Reply(String text) {
		String key = SdkConfig.getInstance().getCipherKey();
		if (key == null || key.isEmpty()) {
			return text;
		}
		return TeaCipher.decrypt(text, key);
	}
}
