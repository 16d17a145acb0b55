/*
 * Reads a whole file into a string and writes a string over a file, both as UTF-8; each method
 * closes its stream in a finally, even when reading or writing fails.
 */
package com.zenmebex.util.string;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole files as UTF-8 text.
 */
public class StringUtil {

	public static String fromFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void stringToFile(File file, String string) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// FileOutputStream truncates an existing file, so its old content is replaced, not
			// appended to.
			out.write(string.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
