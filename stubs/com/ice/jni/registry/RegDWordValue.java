/*
 * STAND-IN for the Windows registry library (com.ice.jni.registry): see Registry.
 */
package com.ice.jni.registry;

/** A DWORD value: a value file holding "dword:" and eight hex digits, as in .reg files. */
public class RegDWordValue extends RegistryValue {

	private final int data;

	RegDWordValue(int data) {
		this.data = data;
	}

	public int getData() {
		return data;
	}
}
