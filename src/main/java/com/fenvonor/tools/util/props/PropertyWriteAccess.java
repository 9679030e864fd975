package com.fenvonor.tools.util.props;

/**
 * Adds writing. Both methods return the previous value, or null if there was none.
 */
public interface PropertyWriteAccess extends PropertyReadAccess {
	
	/**
	 * Sets the new value for the specified  property.
	 * @param key The prop key.
	 * @param value The new prop.
	 * @return The old value.
	 */
	public Object setProperty(String key, String value);
	/**
	 * Remove the specified property.
	 * @param key The prop key.
	 * @return The old value or null if it did not exist.
	 */
  public Object removeProperty(String key);

}
