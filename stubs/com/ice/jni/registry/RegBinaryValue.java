/*
 * STAND-IN for the Windows registry library (com.ice.jni.registry): see Registry.
 */
package com.ice.jni.registry;

/** A binary value: the bytes of its value file. */
public class RegBinaryValue extends RegistryValue {

	private final byte[] data;

	RegBinaryValue(byte[] data) {
		this.data = data;
	}

	public byte[] getByteData() {
		return data;
	}
}
