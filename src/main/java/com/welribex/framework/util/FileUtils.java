/*
 * Static helpers that read, write and test files by path. A missing file or a failed write comes
 * back as null, false or -1 instead of an exception.
 */
package com.welribex.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileUtils {
	/**
	 * Returns -1 for a missing path, which keeps it apart from a real modification time.
	 */
	public static long getLastModified(String path) {
		File file = new File(path);
		if (file.exists())
			return file.lastModified();
		return -1;
	}

	public static boolean saveTextFile(String path, String text, String encoding) {
		return saveTextFile(path, text, encoding, false);
	}

	/**
	 * Creates missing parent directories first. With append false, existing contents are replaced.
	 * Any failure, such as an unknown encoding name, prints the trace and returns false.
	 */
	public static boolean saveTextFile(String path, String text, String encoding, boolean append) {
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists())
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file, append);
			out.write(text.getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs whether or not the write succeeded.
			IOUtils.close(out);
		}
		return true;
	}

	public static String readTextFile(String path, String encoding) {
		try {
			// The stream is handed to IOUtils. Only a missing file is caught here, which prints
			// the trace and returns null.
			InputStream is = new FileInputStream(path);
			return IOUtils.inputStreamToString(is, encoding);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A missing file returns null without printing anything.
	 */
	public static byte[] readBinFile(String path) {
		try {
			InputStream is = new FileInputStream(path);
			return IOUtils.getBytes(is);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public static byte[] readBinFile(File file) {
		try {
			InputStream is = new FileInputStream(file);
			return IOUtils.getBytes(is);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Any exception from the check, such as the NullPointerException from a null path, yields
	 * false.
	 */
	public static boolean checkFileExists(String path) {
		try{
			return new File(path).exists();
		}catch(Exception e){
			return false;
		}		
	}
}
