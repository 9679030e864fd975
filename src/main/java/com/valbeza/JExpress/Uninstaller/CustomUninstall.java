/*
 * Extends the base uninstaller with three extra script commands (deleting a preference key,
 * removing matching lines from a text file, and running an external command without failing the
 * uninstall) and keeps a copy of the manifest before it is deleted. Commands named in the
 * uninstall instructions are recognised case-insensitively by isInternalCommand and then
 * dispatched by runInternalCommand. Errors, and debug output when a debug property is set, go to a
 * lazily opened shared log file and to stderr. main parses the command line and builds the
 * uninstaller.
 */
package com.valbeza.JExpress.Uninstaller;

import com.valbeza.io.FileSystem;
import com.valbeza.io.Log;
import com.valbeza.runtime.Exec;
import com.valbeza.ui.UiUtilities;
import com.fenvonor.jiveX.installer.util.prefs.Prefs;
import com.fenvonor.jiveX.installer.util.prefs.PrefsFactory;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Custom uninstaller which extends the functionality of the uninstaller.
*/
public class CustomUninstall extends JUninstall {

	/**
	 * Read once when the class loads, so setting either property later has no effect.
	 */
	private static boolean debug = Boolean.getBoolean("com.fenvonor.jivex.installer.debuglog")
								|| Boolean.getBoolean("debug");
	/**
	 * Shared by every instance; created on first use by initLog and never closed here.
	 */
	private static Log my_log;


	public static final String COMMAND_PREFS_DELETE = "prefsDelete";
	public static final String COMMAND_REMOVE_SCRIPTLINE = "removeScriptLine";
	public static final String COMMAND_TRY_EXEC = "tryExec";

	public CustomUninstall(String instructions, boolean silent, String[] service_args){
		super(instructions, silent, service_args);
	}

	//////////////////////////////////////////////////////////////////////////////


	static void debug(String msg){
		// Debug messages go through error, so with the flag set they reach both the log file and
		// stderr.
		if(debug){
			error(msg);
		}

	} // debug

	static void error(String msg){
		// Every call re-enters startLogging on the shared log, so the log is usable from any
		// static or instance context.
		initLog();
		my_log.startLogging();
		my_log.write(msg);
		System.err.println(msg);

	} // error

	static void error(Throwable e){
		initLog();
		my_log.startLogging();
		my_log.write(e);
		e.printStackTrace();

	} // error

	//////////////////////////////////////////////////////////////////////////////



	void log(String msg){
		super.log(msg);
		// Messages reach the log file only in debug mode.
		debug(msg);

	} // log

	void log(Throwable t){
		super.log(t);
		// Unlike messages, throwables always reach the log file and stderr, whatever the debug
		// flag says.
		error(t);

	} // log

	void log(String msg, Throwable t){
		log(msg);
		log(t);

	} // log

	//////////////////////////////////////////////////////////////////////////////

	private static void initLog(){
		if(my_log == null){
			// Always-flush means each entry reaches disk at once, so the log survives an abrupt
			// exit.
			my_log = new Log("customUninstall.log");
			Log.setAlwaysFlush(true);
		}

	} // initLog


	//////////////////////////////////////////////////////////////////////////////
	//
	// Overrides to handle the various uninstall actions.
	//
	//////////////////////////////////////////////////////////////////////////////

	boolean isInternalCommand(String command){
		if(super.isInternalCommand(command)
						|| command.equalsIgnoreCase(COMMAND_TRY_EXEC)
						|| command.equalsIgnoreCase(COMMAND_PREFS_DELETE)
						|| command.equalsIgnoreCase(COMMAND_REMOVE_SCRIPTLINE)
		){
			return(true);
		} else {
			return(false);
		}

	} // isInternalCommand


	/**
	 * Runs the uninstaller and exits afterwards if the "autoexit"
	 * system property is set.
	 */
	boolean uninstall(){
		boolean ok = false;
		try {
			// Set before delegating, so code run during the uninstall can see that this subclass
			// is in charge.
			System.setProperty("jx.customUninstall", "true");
			ok = super.uninstall();
			if(ok){
				// Exits only when the uninstall succeeded and the autoexit property is true.
				if(Boolean.getBoolean("autoexit")){
					exit();
				}
			}
		} catch(Throwable t) {
			// ThreadDeath is rethrown so that stopping the thread still works. Other failures are
			// only logged, and ok keeps whatever value it had reached.
			if(t instanceof ThreadDeath){
				throw (ThreadDeath) t;
			} else {
				error(t);
			}
		}
		return(ok);

	} // uninstall


	void deleteManifest(String manifest_dir){
		try
		{
			// Contents of the old META-INF directory are copied into JExpress/META-INF before the
			// base class deletes the manifest.
			File old = new File(manifest_dir, "META-INF");
			File newdir = new File(manifest_dir, "JExpress/META-INF");

			boolean old_location = old.isDirectory();
			if(old_location){
				// copy old file
				if(!newdir.exists()){
					newdir.mkdirs();
				}

				FileSystem.copyDirectory(old, newdir);

			}
		} catch(Exception e){
			// A failed copy is logged but does not stop the manifest deletion below.
			log("copy Manifest from '" + manifest_dir + "' failed:" + e, e);
		}

		super.deleteManifest(manifest_dir);

	} // deleteManifest


	void runInternalCommand(String cmd, Vector args){
		try {
			if(debug){
				// The argument string is built only in debug mode.
				StringBuffer sb = new StringBuffer();
				for(int n=0; (args != null) && (n < args.size()); n++){
					sb.append(" " + args.elementAt(n));
				}

				debug("runInternalCommand " + cmd + " " + sb.toString());
			}

			String command = cmd;
			String user = null;

			//
			// Dispatch
			//
			if(cmd.equalsIgnoreCase(COMMAND_PREFS_DELETE)){
				// Needs exactly two arguments: a scope and a key. For example, ("user", "x")
				// deletes x from the user preferences, while any scope other than "User" (ignoring
				// case) selects the system preferences.
				if((args != null) && (args.size() == 2)) {
					user = (String) args.elementAt(0);
					boolean userPrefs = "User".equalsIgnoreCase(user);
					Prefs preferences = userPrefs ? PrefsFactory.getUserPrefs() : PrefsFactory.getSystemPrefs();
					preferences.delete((String) args.elementAt(1));
				} else {
					System.err.println(COMMAND_PREFS_DELETE + " failed - wrong number of arguments");
				}

			} else if(cmd.equalsIgnoreCase(COMMAND_REMOVE_SCRIPTLINE)){
				// Null args are rejected here. Fewer than two elements fail at elementAt. Both
				// exceptions end in the catch below.
				if(args == null){
					throw new RuntimeException(command + " failed:badargs");
				}
				String fileName = (String) args.elementAt(0);
				String removeLine = (String) args.elementAt(1);
				File file = new File(fileName);
				runInternalCommandRemoveScriptLine(file, removeLine);

			} else if(cmd.equalsIgnoreCase(COMMAND_TRY_EXEC)){
				// The whole argument list is the command line, with its first element as the
				// program.
				runInternalCommandTryExec(args);

			} else {
				super.runInternalCommand(cmd, args);

			}

			// Reached only when the command did not throw.
			debug("\t" + command + " finished");

		} catch(Exception e) {
			// Exceptions are logged and swallowed, so a failing command never aborts the rest of
			// the uninstall.
			error(e);
		}

	} // runInternalCommand


	private void runInternalCommandTryExec(Vector args)
	{
		String[] cmd = new String[args.size()];
		args.copyInto(cmd);

		try {
			// The progress indicator is stopped in finally, so it ends even when the command
			// fails.
			startAutoProgress();

			// Execute the command
			setStatus(getLocalizedString("ExecutingCommand") + ' ' + cmd[0]);
			// Any failure, including an empty argument list at cmd[0], is logged rather than
			// propagated.
			Exec.runCommand(cmd);

		} catch(Throwable t) {
			if(t instanceof ThreadDeath){
				throw (ThreadDeath) t;
			} else {
				error(t);
			}

		} finally {
			stopAutoProgress();

		}

	} // runInternalCommandTryExec


	private void runInternalCommandRemoveScriptLine(File fileIn, String removeLine)
				throws IOException
	{
		// The filtered copy is written to <path>.new. The original is then renamed to <path>.bak,
		// and the .new file takes the original name.
		String outName = fileIn.getPath() + ".new";

		LineNumberReader br = null;
		PrintWriter pw = null;

		removeLine = removeLine.trim();

		try {

			File fileOut = new File(outName);
			br = new LineNumberReader(new FileReader(fileIn));
			pw = new PrintWriter(new FileWriter(fileOut));

			String line = null;
			while((line = br.readLine()) != null){
				// Lines are compared after trimming, and every match is dropped, duplicates
				// included. For example, a removeLine of " run x " drops both "run x" and "\trun
				// x".
				if(!line.trim().equals(removeLine)){
					pw.println(line);
				}
			}

		} finally {
			if(br != null){
				br.close();
			}
			if(pw != null){
				pw.close();
			}
		}

		// Rename input
		File backupFile = new File(fileIn.getPath() + ".bak");
		// If this rename fails, the original is untouched and the .new file is left beside it.
		if(!fileIn.renameTo(backupFile)){
			throw new IOException("failed to rename '" + fileIn + "' to '" + backupFile + "'");
		}

		// Rename the output to the input name
		File fileOut = new File(outName);
		// If this rename fails, the original content survives only as the .bak file.
		if(!fileOut.renameTo(fileIn)){
			throw new IOException("failed to rename '" + fileOut + "' to '" + fileIn + "'");
		}

	} // runInternalCommandRemoveScriptLine

	void deleteEmptyDir(String dirName){
		File dir = new File(dirName);
		// Root directories are never considered, so the recursion cannot empty a file-system root.
		if(dir.isDirectory() && !FileSystem.isRootDirectory(dir)){
			String[] subdirs = dir.list();
			for(int i=0; (subdirs != null) && (i < subdirs.length); i++){
				if(subdirs[i].equals(".") || subdirs[i].equals("..")){
					continue;
				}

				File subdir = new File(dir, subdirs[i]);
				if(subdir.isDirectory()){
					// Depth-first, so nested empty directories are removed before their parent is
					// checked.
					deleteEmptyDir(subdir.getPath());
				}
			}

			// Listed again because the recursion above may have deleted subdirectories and left
			// this one empty.
			String[] files = dir.list();
			if((files != null) && (files.length == 0)){
				// The inherited ok field is overwritten on each deletion, so it holds the result
				// of the most recent one.
				ok = dir.delete();
			}
		}


	} // deleteEmptyDir

	//////////////////////////////////////////////////////////////////////////////
	//
	// Static methods for command line execution
	//
	//////////////////////////////////////////////////////////////////////////////

	public static void main(String[] args)
	{
		String instructions = null;
		String service_args[] = null;

		boolean silent = false;
		int index = 0;

		if(args.length > index){
			// An optional leading argument equal to this class's name is skipped.
			if(args[index].equals(CustomUninstall.class.getName())){
				index++;
			}
		}

		if(args.length > index){
			String arg = args[index++];
			// "-q" means silent, and the next argument is the instructions. For example, ["-q",
			// "/opt/a/uninstall", "s1"] gives silent = true, instructions = "/opt/a/uninstall" and
			// service_args = ["s1"].
			if( arg.equalsIgnoreCase("-q")){
				silent = true;
				if(args.length > index){
					instructions = args[index++];
				}
			} else {
				instructions = arg;
			}
		}

		if(args.length > index){
			service_args = new String[(args.length - index)];
			for(int i=index, j=0; i < args.length; i++){
				service_args[j++] = args[i];
			}
		} else {
			// With no extra arguments, a one-element array holding an empty string is passed
			// instead of an empty array.
			service_args = new String[1];
			service_args[0] = "";
		}

		if(instructions != null){
			// The instance is not kept. Everything afterwards depends on what the constructor
			// starts.
			new CustomUninstall(instructions, silent, service_args);
		} else {
			String msg = "usage: java"
										+ " [-Ddebug=true] "
										+ "-cp <classpath> com.valbeza.JExpress.Uninstaller.CustomUninstall [-q] <path>uninstall";
			// "-q" alone still counts as silent, so the usage text goes to the log and stderr
			// instead of a dialog.
			if(silent){
				error(msg);
			} else {
				UiUtilities.note(msg);
			}

			System.exit(0);
		}

	} // main Uninstall


} // CustomUninstall
