/*
 * STAND-IN for the installer host's log (com.valbeza.io), a host program that can't be had here.
 * Not the real host: only the members this project calls.
 */
package com.valbeza.io;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** A log that appends to a file. */
public class Log {

	private static boolean alwaysFlush;

	private final String fileName;
	private PrintWriter writer;

	public Log(String fileName) {
		this.fileName = fileName;
	}

	public static void setAlwaysFlush(boolean flush) {
		alwaysFlush = flush;
	}

	/** Opens the file for appending, once. */
	public synchronized void startLogging() {
		if (writer == null) {
			try {
				writer = new PrintWriter(new FileWriter(fileName, true));
			} catch (IOException e) {
				System.err.println("can't open log " + fileName + ": " + e);
			}
		}
	}

	public synchronized void write(String msg) {
		if (writer != null) {
			writer.println(msg);
			if (alwaysFlush) writer.flush();
		}
	}

	public synchronized void write(Throwable t) {
		if (writer != null) {
			t.printStackTrace(writer);
			if (alwaysFlush) writer.flush();
		}
	}
}
