/*
 * STAND-IN for the Windows registry library (com.ice.jni.registry): see Registry.
 */
package com.ice.jni.registry;

/** A value of a registry key. */
public abstract class RegistryValue {
}
