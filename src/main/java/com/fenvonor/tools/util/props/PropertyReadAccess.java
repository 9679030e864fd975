package com.fenvonor.tools.util.props;

import java.util.Set;

/**
 * Read-only view of a property source; a null value means the key is absent.
 */
public interface PropertyReadAccess {
  
	/**
	 * Return the searched property.
	 * @param key The property key.
	 * @return The value or null.
	 */
	public String getProperty(String key);
	/**
	 * Return a set of available prop keys.
	 * @return The set with the keys.
	 */
	public Set getPropertyKeys();
  
}
