/*
 * STAND-IN for the Windows registry library (com.ice.jni.registry): see Registry. A key is a
 * folder under the folder named by the system property "registry.stub.dir".
 */
package com.ice.jni.registry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A registry key, kept as a folder. */
public class RegistryKey {

	private static final Pattern DWORD = Pattern.compile("dword:([0-9a-fA-F]{8})\\s*");

	private final String name;
	private final RegistryKey parent;

	RegistryKey(String name, RegistryKey parent) {
		this.name = name;
		this.parent = parent;
	}

	private File getFolder() throws RegistryException {
		if (parent != null) {
			return new File(parent.getFolder(), name);
		}
		String root = System.getProperty("registry.stub.dir");
		if (root == null) {
			throw new RegistryException("no registry folder set (registry.stub.dir)");
		}
		return new File(root, name);
	}

	/** The key's own name. */
	public String getName() {
		return name;
	}

	public RegistryKey openSubKey(String subKey) throws RegistryException {
		RegistryKey key = this;
		for (String part : subKey.split("\\\\")) {
			if (part.length() > 0) {
				key = new RegistryKey(part, key);
			}
		}
		if (!key.getFolder().isDirectory()) {
			throw new RegistryException("key not found: " + key.getFolder());
		}
		return key;
	}

	/**
	 * The access flags are ignored in this stub, unlike the real library, which opens the key with
	 * the access they ask for.
	 */
	public RegistryKey openSubKey(String subKey, int access) throws RegistryException {
		return openSubKey(subKey);
	}

	private String[] subkeyNames() throws RegistryException {
		File[] folders = getFolder().listFiles(File::isDirectory);
		if (folders == null) {
			throw new RegistryException("key not found: " + getFolder());
		}
		String[] names = new String[folders.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = folders[i].getName();
		}
		Arrays.sort(names);
		return names;
	}

	public int getNumberSubkeys() throws RegistryException {
		return subkeyNames().length;
	}

	public String regEnumKey(int index) throws RegistryException {
		return subkeyNames()[index];
	}

	public Enumeration keyElements() throws RegistryException {
		return new Vector<String>(Arrays.asList(subkeyNames())).elements();
	}

	private byte[] readValue(String valueName) throws RegistryException {
		File file = new File(getFolder(), valueName);
		try {
			if (file.isFile()) {
				return Files.readAllBytes(file.toPath());
			}
		} catch (IOException e) {
			// reported below as a missing value
		}
		throw new RegistryException("value not found: " + file);
	}

	public String getStringValue(String valueName) throws RegistryException {
		return new String(readValue(valueName));
	}

	public RegistryValue getValue(String valueName) throws RegistryException {
		byte[] data = readValue(valueName);
		Matcher m = DWORD.matcher(new String(data));
		if (m.matches()) {
			return new RegDWordValue((int) Long.parseLong(m.group(1), 16));
		}
		return new RegBinaryValue(data);
	}

	/**
	 * Does nothing in this stub, as a key here is only a folder path, unlike the real library,
	 * which closes the key's native registry handle.
	 */
	public void closeKeyFinalize() {
	}
}
