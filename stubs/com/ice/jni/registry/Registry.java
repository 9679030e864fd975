/*
 * STAND-IN for the Windows registry library (com.ice.jni.registry), which is a Windows host
 * library that can't be had here. Not the real library: it keeps the registry as a folder tree
 * under the folder named by the system property "registry.stub.dir" (one folder per hive, a key
 * is a folder, a value is a file). Only the members this project calls are here.
 */
package com.ice.jni.registry;

/** The two hives the project opens. */
public class Registry {

	public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE", null);

	public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey("HKEY_CURRENT_USER", null);
}
