/*
 * Contract for ciphers that encrypt and decrypt either whole streams, writing to an output stream,
 * or single strings.
 */
package com.zenmebex.util.drm;

import java.io.InputStream;
import java.io.OutputStream;

public interface EncrypterBase {
	public abstract void encrypt(InputStream input, OutputStream output);

	public abstract void decrypt(InputStream input, OutputStream output);

	public abstract String encrypt(String inputString);

	public abstract String decrypt(String inputString);
}
