/*
 * STAND-IN for the installer host's uninstaller (com.valbeza.JExpress.Uninstaller.JUninstall), a
 * host program that can't be had here. Not the real host: a plain uninstaller with only the
 * members this project calls or overrides. It reads the instructions file, one command a line
 * (the command, then its arguments, split at blanks, double quotes keeping blanks inside an
 * argument; blank lines and lines starting with '#' are skipped), and runs its own commands
 * delete, deleteEmptyDir and deleteManifest.
 */
package com.valbeza.JExpress.Uninstaller;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** The host's uninstaller window. */
public class JUninstall extends JFrame {

	private static final long serialVersionUID = 1L;

	/** Whether the current command went well. */
	boolean ok = true;

	private final String instructions;
	private final JLabel status = new JLabel(" ");
	private final JProgressBar progress = new JProgressBar();

	public JUninstall(String instructions, boolean silent, String[] serviceArgs) {
		super("Uninstall");
		this.instructions = instructions;
		if (silent) {
			uninstallProgram();
			return;
		}
		final JButton button = new JButton("Uninstall");
		button.addActionListener(e -> {
			button.setEnabled(false);
			new Thread(this::uninstallProgram, "Uninstall").start();
		});
		getContentPane().add(status, BorderLayout.NORTH);
		getContentPane().add(progress, BorderLayout.CENTER);
		getContentPane().add(button, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// a hidden uninstaller window is done with, so the program can end
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				dispose();
			}
		});
		setSize(400, 130);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void uninstallProgram() {
		setStatus("Uninstalling");
		boolean allOk = uninstall();
		setStatus(allOk ? "Uninstall finished" : "Uninstall finished with errors");
	}

	/** Runs every command of the instructions file; true if all went well. */
	boolean uninstall() {
		List<Vector<String>> lines;
		try {
			lines = readInstructions();
		} catch (IOException e) {
			log(e);
			return false;
		}
		boolean allOk = true;
		for (Vector<String> line : lines) {
			String command = line.remove(0);
			ok = true;
			if (isInternalCommand(command)) {
				runInternalCommand(command, line);
			} else {
				log("unknown command: " + command);
				ok = false;
			}
			allOk &= ok;
		}
		return allOk;
	}

	private List<Vector<String>> readInstructions() throws IOException {
		List<Vector<String>> lines = new ArrayList<Vector<String>>();
		BufferedReader reader = new BufferedReader(new FileReader(instructions));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					lines.add(split(line));
				}
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	private static Vector<String> split(String line) {
		Vector<String> words = new Vector<String>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (word == null) word = new StringBuilder();
			} else if (!quoted && Character.isWhitespace(c)) {
				if (word != null) words.add(word.toString());
				word = null;
			} else {
				if (word == null) word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null) words.add(word.toString());
		return words;
	}

	boolean isInternalCommand(String command) {
		return command.equalsIgnoreCase("delete") || command.equalsIgnoreCase("deleteEmptyDir")
				|| command.equalsIgnoreCase("deleteManifest");
	}

	void runInternalCommand(String command, Vector args) {
		String arg = (String) args.elementAt(0);
		if (command.equalsIgnoreCase("delete")) {
			ok = new File(arg).delete();
		} else if (command.equalsIgnoreCase("deleteEmptyDir")) {
			deleteEmptyDir(arg);
		} else if (command.equalsIgnoreCase("deleteManifest")) {
			deleteManifest(arg);
		} else {
			log("unknown command: " + command);
			ok = false;
		}
	}

	/** Removes dir/META-INF. */
	void deleteManifest(String dir) {
		ok = deleteTree(new File(dir, "META-INF"));
	}

	private static boolean deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		return file.delete();
	}

	/** Removes the directory when it is empty. */
	void deleteEmptyDir(String dirName) {
		File dir = new File(dirName);
		String[] files = dir.list();
		if (files != null && files.length == 0) {
			ok = dir.delete();
		}
	}

	void log(String msg) {
		System.out.println(msg);
	}

	void log(Throwable t) {
		System.out.println(t);
	}

	void setStatus(String text) {
		status.setText(text);
		log(text);
	}

	void startAutoProgress() {
		progress.setIndeterminate(true);
	}

	void stopAutoProgress() {
		progress.setIndeterminate(false);
	}

	/** The host's text for the key, the key itself where it has none. */
	String getLocalizedString(String key) {
		return "ExecutingCommand".equals(key) ? "Executing command" : key;
	}

	/** Ends the uninstaller and lets the program end. */
	void exit() {
		dispose();
	}
}
