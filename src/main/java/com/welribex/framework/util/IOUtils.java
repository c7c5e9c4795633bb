package com.welribex.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Stream helpers that read to the end and close the stream; read failures are unchecked.
 */
public abstract class IOUtils {

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing more to do with it
			}
		}
	}

	public static String inputStreamToString(InputStream in, String encoding) {
		try {
			return new String(getBytes(in), encoding);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static byte[] getBytes(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			close(in);
		}
	}
}
