/*
 * STAND-IN for the installer host's file system helpers (com.valbeza.io), a host program that
 * can't be had here. Not the real host: only the members this project calls.
 */
package com.valbeza.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** File system helpers. */
public class FileSystem {

	/** Copies the tree under from into to. */
	public static void copyDirectory(File from, File to) throws IOException {
		to.mkdirs();
		File[] files = from.listFiles();
		if (files == null) {
			throw new IOException("can't list " + from);
		}
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				copyDirectory(file, target);
			} else {
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** True for a file system root such as / or C:\. */
	public static boolean isRootDirectory(File dir) {
		return dir.getAbsoluteFile().getParentFile() == null;
	}
}
