package com.midador.helper.https;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utilities for working with I/O.
 * 
 */
public class IOUtil {
	/**
	 * Read the entire contents of a stream.
	 *
	 * @param inputStream The stream.
	 * @return The entire contents of the stream.
	 */
	public static String readFully(InputStream inputStream) throws IOException {
		if(inputStream == null) {
			return "";
		}
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(inputStream);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = bis.read(buffer)) >= 0) {
				buf.write(buffer, 0, bytesRead);
			}
			return buf.toString();
		} finally {
			if(bis != null) {
				bis.close();
			}
		}
	}
}
