/*
 * STAND-IN for the installer host's runtime (com.valbeza.runtime), a host program that can't be
 * had here. Not the real host: only the members this project calls.
 */
package com.valbeza.runtime;

import java.io.IOException;

/** Runs external commands. */
public class Exec {

	/** Runs the command with this process's streams and waits for it; returns its exit code. */
	public static int runCommand(String[] cmd) throws IOException, InterruptedException {
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}
}
