/*
 * Drains an input stream into memory in 1 KB reads, closes it and returns the bytes as a String in
 * the platform default charset.
 */
package com.mc.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTools {

	/** 读出流中全部内容 */
	public static String readFromStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toString();
	}
}
