/*
 * STAND-IN for the installer host's Windows runtime (com.valbeza.runtime), a host program that
 * can't be had here. Not the real host: it reads and writes the same folder-tree registry as the
 * com.ice.jni.registry stand-in, under the folder named by the system property
 * "registry.stub.dir" (a key is a folder, a value a file). Only the members this project calls.
 */
package com.valbeza.runtime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Registry access of the installer host. */
public class WindowsOS {

	private static String lastError;
	private static Throwable lastException;

	private static File getValueFile(String path, String key) throws IOException {
		String root = System.getProperty("registry.stub.dir");
		if (root == null) {
			throw new IOException("no registry folder set (registry.stub.dir)");
		}
		return new File(new File(root, path.replace('\\', File.separatorChar)), key);
	}

	/** The text of the value, or null when it is missing. */
	public String queryWindowsRegistry(String path, String key) {
		try {
			File file = getValueFile(path, key);
			return file.isFile() ? new String(Files.readAllBytes(file.toPath())) : null;
		} catch (IOException e) {
			lastError = e.toString();
			lastException = e;
			return null;
		}
	}

	/** Writes the value, creating its key; false on failure, see getLastError. */
	public boolean replaceWindowsRegistry(String path, String key, String value) {
		try {
			File file = getValueFile(path, key);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), value.getBytes());
			return true;
		} catch (IOException e) {
			lastError = e.toString();
			lastException = e;
			return false;
		}
	}

	public static String getLastError() {
		return lastError;
	}

	public static Throwable getLastException() {
		return lastException;
	}

	public static void clearError() {
		lastError = null;
		lastException = null;
	}
}
