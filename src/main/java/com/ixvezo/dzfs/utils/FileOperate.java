package com.ixvezo.dzfs.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies and deletes files and whole folders.
 */
public class FileOperate {

	/** Copies a file, or a folder with all it holds, into destDir. */
	public static void copyGeneralFile(String src, String destDir) {
		try {
			copy(new File(src), new File(destDir));
		} catch (IOException e) {
			// Failures are logged, not thrown. Whatever was copied before the failure stays in
			// place.
			Log.e("FileOperate", "copy " + src + " to " + destDir + " failed", e);
		}
	}

	private static void copy(File src, File destDir) throws IOException {
		// The copy keeps the source's name under destDir, so copying /a/b into /c gives /c/b.
		File dest = new File(destDir, src.getName());
		if (src.isDirectory()) {
			dest.mkdirs();
			for (File child : src.listFiles()) {
				copy(child, dest);
			}
			return;
		}
		// Creates the target folder for a single file too, so a missing destDir is not an error.
		destDir.mkdirs();
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, which stops the loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteGeneralFile(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or a missing path, so those go straight to delete.
		// Children are removed first because a non-empty folder won't delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
