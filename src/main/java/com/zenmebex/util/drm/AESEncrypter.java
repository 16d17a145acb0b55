/*
 * Encrypts and decrypts byte streams and strings with AES. Both stream methods go through run,
 * which builds a fresh Cipher from the one key spec on each call, so an instance keeps no other
 * state. The string methods wrap that path in in-memory buffers. run closes the input it is given
 * but leaves the output open.
 */
package com.zenmebex.util.drm;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key made from the MD5 of the given key text. Strings are encrypted from
 * UTF-8 to Base64 and back.
 */
public class AESEncrypter implements EncrypterBase {

	private final SecretKeySpec keySpec;

	public AESEncrypter(String key) {
		try {
			// A null key fails in getBytes and, like the checked digest and encoding errors,
			// leaves as a RuntimeException.
			keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(
					key.getBytes("UTF-8")), "AES");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void encrypt(InputStream input, OutputStream output) {
		run(Cipher.ENCRYPT_MODE, input, output);
	}

	public void decrypt(InputStream input, OutputStream output) {
		run(Cipher.DECRYPT_MODE, input, output);
	}

	public String encrypt(String inputString) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			encrypt(new ByteArrayInputStream(inputString.getBytes("UTF-8")), out);
			// NO_WRAP keeps the text on one line without line breaks; decrypt reads it back with
			// the same flag.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String decrypt(String inputString) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Base64.decode throws IllegalArgumentException on malformed text, which is not caught
			// here.
			decrypt(new ByteArrayInputStream(Base64.decode(inputString, Base64.NO_WRAP)), out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void run(int mode, InputStream input, OutputStream output) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, keySpec);
			// closing the cipher stream writes the final block; output itself stays open
			CipherOutputStream out = new CipherOutputStream(new NonClosingOutputStream(output),
					cipher);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			input.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * FilterOutputStream writes an array one byte at a time, so write forwards it whole; close
	 * only flushes, which still reaches the wrapped stream.
	 */
	private static class NonClosingOutputStream extends java.io.FilterOutputStream {
		NonClosingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
		}

		@Override
		public void close() throws IOException {
			flush();
		}
	}
}
