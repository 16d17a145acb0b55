/*
 * Opens a file as an InputStream. When a subclass supplies AES keys, the file is first decrypted
 * into memory; otherwise it is read directly.
 */
package com.zenmebex.util.drm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class Decryptable {

	// Keys used for decryption; null means files are read as plain
	public abstract AESEncryptKeys getAESKeys();

	// Directly create a stream
	public InputStream createDecryptStream(File file)
			throws FileNotFoundException {
		InputStream stream;

		if (getAESKeys() == null)
			stream = new FileInputStream(file);
		else {
			// The whole file is decrypted into a byte buffer before returning, so memory use grows
			// with file size; the encrypter is chosen by file name.
			InputStream inputStream = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			AESEncrypter aesEncrypter = getAESKeys().getEncrypter(
					file.getName());
			aesEncrypter.decrypt(inputStream, baos);

			stream = new ByteArrayInputStream(baos.toByteArray());
		}

		return stream;
	}

	// create stream
	public InputStream createDecryptStream(String filePath)
			throws FileNotFoundException {
		File file = new File(filePath);
		// A missing file surfaces as FileNotFoundException from the File overload.
		return createDecryptStream(file);
	}

}
