/*
 * Maps preferences onto the Windows registry: the user store works under HKEY_CURRENT_USER and the
 * system store under HKEY_LOCAL_MACHINE, both static instances created at class load. A key path
 * such as SOFTWARE/test/testentry is split at its last slash into registry key
 * HKEY_LOCAL_MACHINE\SOFTWARE\test and value name testentry. Reads and writes go through a lazily
 * created WindowsOS helper, while deletes write a small .reg file and import it with regedit. All
 * three operations hold the shared lock from PrefsFactory.
 */
package com.fenvonor.jiveX.installer.util.prefs.factory;

import com.valbeza.runtime.WindowsOS;
import com.fenvonor.jiveX.installer.util.prefs.Prefs;
import com.fenvonor.jiveX.installer.util.prefs.PrefsChangeException;
import com.fenvonor.jiveX.installer.util.prefs.PrefsFactory;
import com.fenvonor.tools.io.directories.TempDirJiveX;
import com.fenvonor.tools.lang.process.VProcess;
import com.fenvonor.tools.system.OSVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class WindowsPrefsFactory implements Prefs, PrefsFactoryInterface {
	// *****************************************************************************

	/** HKEY_CURRENT_USER */
	static private Prefs userPrefs = new WindowsPrefsFactory(
			"HKEY_CURRENT_USER");

	/** HKEY_LOCAL_MACHINE */
	static private Prefs systemPrefs = new WindowsPrefsFactory(
			"HKEY_LOCAL_MACHINE");

	/**
	 * Shared by both stores and created on first use by getWinOS; if creation throws, noWinOS is
	 * set on the calling instance and no helper is returned.
	 */
	private static WindowsOS winOS = null;

	// *****************************************************************************

	private String HKEY;

	// *****************************************************************************

	boolean noWinOS = false;

	// *****************************************************************************

	public WindowsPrefsFactory() {
	}

	// *****************************************************************************

	private WindowsPrefsFactory(String HKEY) {
		this.HKEY = HKEY;
	}

	// *****************************************************************************

	@Override
	public Prefs getUserPrefs() {
		return userPrefs;
	}

	// *****************************************************************************

	@Override
	public Prefs getSystemPrefs() {
		return systemPrefs;
	}

	// *****************************************************************************

	@Override
	public String get(String keyPath, String defaultValue) {
		synchronized (PrefsFactory.getSyncObject()) {
			// A missing value or an unavailable helper yields defaultValue; other failures are
			// printed and also yield defaultValue, since value still holds it.
			String value= defaultValue;
			String key= getKey(keyPath);
			String path= getWinRegPath(getPath(keyPath));

			try {
				WindowsOS o= getWinOS();
				if (o != null && !noWinOS) {
					value= o.queryWindowsRegistry(path, key);
					// Non-breaking spaces in the stored text become plain spaces.
					if (value != null) {
						// replace NO BREAK SPACE (00A0) by a plain space
						value= value.replace('\u00A0', ' ');
						value= value.replace('\u00A0', ' ');

					} else {
						value= defaultValue;
					}
				} else {
					return defaultValue;
				}
			} catch ( Throwable e) {
				if (e instanceof ThreadDeath) {
					throw (ThreadDeath) e;
				}
				System.err.println("query Registry('" + path + "', '" + key
						+ "') failed: " + e);
				e.printStackTrace();
			}

			return value;
		}
	}

	// *****************************************************************************

	@Override
	public String put(String keyPath, String value) throws PrefsChangeException {
		synchronized (PrefsFactory.getSyncObject()) {
			String key= getKey(keyPath);
			String path= getWinRegPath(getPath(keyPath));
			// Read first so the previous value, or null, can be returned.
			String oldValue= get(keyPath, null);
			// Up to five attempts, one second apart; the fifth failure throws with the last error
			// and exception from WindowsOS attached.
			for (int n= 0; n < 5; n++) {
				// Without a WindowsOS every try fails.
				WindowsOS o= getWinOS();
				boolean ok= o != null && o
						.replaceWindowsRegistry(path, key, value);
				if (ok)
					break;

				if (n >= 4) {
					String lastError= WindowsOS.getLastError();
					Throwable t= WindowsOS.getLastException();
					String msg= "replace registry path'" + path + "' key '"
							+ key + "'='" + value + "' failed. (keyPath='"
							+ keyPath + "'";
					if (lastError != null) {
						msg+= " lastError:" + lastError;
					}
					throw new PrefsChangeException(msg, t);
				}

				System.out.print("#" + (n + 1) + " registry.put failed");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag after the stack trace is printed, and the
					// retries go on.
					Thread.currentThread().interrupt();
				}
			}
			return oldValue;
		}
	}

	// *****************************************************************************

	@Override
	public String delete(String keyPath) throws PrefsChangeException {
		synchronized (PrefsFactory.getSyncObject()) {
			String key= getKey(keyPath);
			String path= getWinRegPath(getPath(keyPath));
			String oldValue= null;

			// When the system property jx.customUninstall is true, the pre-read is skipped and
			// oldValue becomes an empty string, so the deletion runs and the later check is
			// skipped.
			boolean skipGetOnUninstall = OSVersion.isWindows()
					&& Boolean.getBoolean("jx.customUninstall");

			if (skipGetOnUninstall) {
				oldValue = "";
			} else {
				oldValue = get(keyPath, null);
			}

			// Fallback
			if (noWinOS || oldValue != null) {
				try {
					// An empty value name, as from "SOFTWARE/test/", removes the whole key with
					// [-path]; otherwise the entry "name"=- removes only that value.
					if (key.length() == 0) {
						String s= "[-" + path + "]";
						regeditExec(s);
					} else {
						String s= "[" + path + "]";
						s= s + "\n\"" + key + "\"=-";
						regeditExec(s);
					}
				} catch ( Exception e) {
					throw new PrefsChangeException("delete registry path='"
							+ path + "' key='" + key + "' failed.", e);
				}

				// Reading again confirms the value is gone.
				if (!skipGetOnUninstall && get(keyPath, null)!=null)
					throw new PrefsChangeException("delete registry path='"
							+ path + "' key='" + key + "' failed.");
			}

			return oldValue;
		}
	}

	// *****************************************************************************

	private void regeditExec(String regFileBody) throws  Exception {

		// Writes a REGEDIT4 file, imports it with REGEDIT /S under a 10-second timeout, and treats
		// a nonzero exit code as failure, putting the captured output in the message; the temp
		// file is deleted afterwards whether or not the import succeeded.
		File tempFile= TempDirJiveX.createTempFile("regfile", ".reg");
		try {

			// Create reg file
			PrintWriter writer= new PrintWriter(new FileOutputStream(tempFile));
			try {
				writer.println("REGEDIT4");
				writer.println();
				writer.println(regFileBody);
			} finally {
				writer.close();
			}

			// Import reg file
			String[] cmd= new String[] { "REGEDIT", "/S",
					tempFile.getAbsolutePath() };

			OutputStream bos= new ByteArrayOutputStream();
			VProcess vp= new VProcess(cmd, tempFile.getParent(), bos);
			vp.setTimeout(10000);
			vp.start();
			vp.joinProcess();

			if (vp.getExitCode() != 0) {
				throw new IOException("regedit exitcode=" + vp.getExitCode()
						+ "\n\toutput='" + bos + "'");
			}

		} finally {
			if (tempFile.isFile()) {
				tempFile.delete();
			}
		}
	}

	// *****************************************************************************

	private WindowsOS getWinOS() {
		if (noWinOS == true) {
			return null;
		}
		if (winOS == null) {
			try {
				winOS= new WindowsOS();
			} catch (Throwable t) {
				noWinOS= true;
			}
		}
		// Clears the last WindowsOS error before each use, so getLastError reflects only the
		// following call.
		WindowsOS.clearError();
		return winOS;
	}

	// *****************************************************************************

	private String getWinRegPath(String keyPath) {
		// Prefixes the hive and turns slashes into backslashes; "SOFTWARE/test" in the system
		// store becomes HKEY_LOCAL_MACHINE\SOFTWARE\test, and a leading slash is reused as the
		// separator.
		StringBuffer sb= new StringBuffer(HKEY);
		if (!keyPath.startsWith("/")) {
			sb.append('\\');
		}
		sb.append(keyPath.replace('/', '\\'));
		return sb.toString();
	}

	// *****************************************************************************

	String getPath(String keyPath) {
		// Everything before the last slash, or empty without one; "SOFTWARE/test/" gives
		// "SOFTWARE/test".
		final int n= keyPath.lastIndexOf('/');
		if (n > -1) {
			return keyPath.substring(0, n);
		}
		return "";
	}

	// *****************************************************************************

	String getKey(String keyPath) {
		// Text after the last slash, or the whole path without one; "SOFTWARE/test/" gives an
		// empty name.
		final int n= keyPath.lastIndexOf('/');
		if (n > -1) {
			return keyPath.substring(n + 1);
		}
		return keyPath;
	}

	// *****************************************************************************

	public static void main(String[] args) throws Exception {

		// Runs 100 rounds of put, read-back and delete against the system store, throwing if the
		// read differs from the written class name; each round's delete removes the whole test
		// key.
		for (int n= 0; n < 100; n++) {
			Prefs prefs= PrefsFactory.getSystemPrefs();
			String path= "SOFTWARE/test/testentry";
			String value= WindowsPrefsFactory.class.getName();
			prefs.put(path, value);
			if (!prefs.get(path, "").equals(value)) {
				throw new RuntimeException(prefs.get(path, ""));
			}
			prefs.delete("SOFTWARE/test/");
		}
	}
}
