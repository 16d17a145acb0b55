package com.zenmebex.util.drm;

import java.util.HashMap;
import java.util.Map;

/**
 * The key of each encrypted file, by file name.
 */
public class AESEncryptKeys {

	private final Map<String, String> keys = new HashMap<String, String>();

	public AESEncryptKeys(Map<String, String> keys) {
		// Copied, so later changes to the caller's map have no effect here.
		this.keys.putAll(keys);
	}

	public AESEncrypter getEncrypter(String fileName) {
		// A name with no key gives null, and the AESEncrypter constructor then throws a
		// RuntimeException.
		return new AESEncrypter(keys.get(fileName));
	}
}
