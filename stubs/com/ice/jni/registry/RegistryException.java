/*
 * STAND-IN for the Windows registry library (com.ice.jni.registry): see Registry.
 */
package com.ice.jni.registry;

/** Thrown for a missing key or value, or when no registry folder is set. */
@SuppressWarnings("serial")
public class RegistryException extends Exception {

	public RegistryException(String msg) {
		super(msg);
	}
}
