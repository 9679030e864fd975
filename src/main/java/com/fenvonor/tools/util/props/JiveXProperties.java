package com.fenvonor.tools.util.props;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Uses to read/write properties. Reading is done on a stack.
 * This mainly allows to override props from higher levels.
 * Writing is always done on the standard user prop level.
 */
public class JiveXProperties implements PropertyReadAccess, PropertyWriteAccess {

  /**
   * TRUE constanct
   */
  public static final String TRUE = "TRUE";

  /**
   * FALSE constanct
   */
  public static final String FALSE = "FALSE";

  /**
   * Keys that are read from the user properties instead of the stack. They are filled when user
   * properties are set and by setProperty.
   */
  private Set changedUserPropertyKeys;

  /**
   * Read sources in lookup order; earlier entries win.
   */
  private List propertyStack = new Vector();

  private PropertyWriteAccess userProps;

  public JiveXProperties() {
    changedUserPropertyKeys = new HashSet();
  }

  /**
   * Add another source for properties below the sources already added.
   *
   * @param newPropertyReadAccess The new property source.
   */
  public void addPropertyReadAccess(PropertyReadAccess newPropertyReadAccess) {
    propertyStack.add(newPropertyReadAccess);
  }

  /**
   * Sets the user properties. All their keys take precedence
   * over the property stack.
   *
   * @param newUserProps The user properties, expected to be a Properties instance.
   */
  public void setUserProperties(PropertyWriteAccess newUserProps) {
    // Assigning the same instance again is ignored. Keys marked for a previous user property set
    // stay marked. Throws ClassCastException unless newUserProps is a Properties.
    if (userProps != newUserProps) {
      this.userProps = newUserProps;
      for (Enumeration e = ((Properties) newUserProps).propertyNames(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        changedUserPropertyKeys.add(key);
      }
    }
  }

  public PropertyWriteAccess getUserProperties() {
    return this.userProps;
  }

  /**
   * Remove all PropertyReadAccess objects and forget the changed user property keys.
   */
  public void removeAllProperties() {
    // The user properties stay assigned, but their values are hidden from getProperty until they
    // are set again.
    propertyStack.clear();
    changedUserPropertyKeys.clear();
  }

  /**
   * Property-removal only for the user-props-level.
   *
   * @param key The property key.
   * @return The old existing property.
   */
  public Object removeProperty(String key) {
    // Unmarking lets the stack answer for this key again.
    changedUserPropertyKeys.remove(key);
    return userProps.removeProperty(key);
  }

  /**
   * @param key The property key.
   * @return Whether it is found.
   */
  public boolean isPropertyAvailable(String key) {
    String result = getProperty(key);
    if (result == null) {
      return false;
    }
    return true;
  }

  /**
   * Find the value of key. Keys changed on the user properties are
   * read from there, otherwise the first hit within the stack of
   * property sources is returned.
   *
   * @param key The property key.
   * @return The searched property value or null.
   */
  public String getProperty(String key) {
    // A marked key never falls back to the stack, even when the user properties hold no value for
    // it.
    if (changedUserPropertyKeys.contains(key)) {
      return userProps.getProperty(key);
    } else {
      for (int i = 0; i < propertyStack.size(); i++) {
        PropertyReadAccess pra = (PropertyReadAccess) propertyStack.get(i);
        String result = pra.getProperty(key);
        if (result != null) {
          return result;
        }
      }
      return null;
    }
  }

  /**
   * The keys of all properties that are found on all
   * levels of the property sources. Including user-props.
   *
   * @return The appropriate set.
   */
  public Set getPropertyKeys() {
    // Includes all user keys, even unmarked ones that getProperty would not read from there.
    HashSet resultSet = new HashSet();

    if (userProps != null) {
      Set userKeys = userProps.getPropertyKeys();
      resultSet.addAll(userKeys);
    }

    for (int i = 0; i < propertyStack.size(); i++) {
      PropertyReadAccess pra = (PropertyReadAccess) propertyStack.get(i);
      resultSet.addAll(pra.getPropertyKeys());
    }

    return resultSet;
  }

  /**
   * Finds the first property with the specified key within
   * the property stack or returns the default if nothing is found.
   *
   * @param key The prop key.
   * @param defaultValue The default value.
   * @return The value of the prop or the default.
   */
  public String getProperty(String key, String defaultValue) {
    String val = getProperty(key);
    return val == null ? defaultValue : val;
  }

  /**
   * Sets the specified prop on the user prop level. Setting a
   * property to a new or different value hides a possible
   * unchanged prop in the stack.
   *
   * @param key The property key.
   * @param value The new property value.
   * @return The old property value if it was set on the user-prop level, else null.
   */
  public Object setProperty(String key, String value) {
    if (userProps == null) {
      throw new RuntimeException("Userproperties not initialized.");
    } else {
      String oldValue = (String) userProps.setProperty(key, value);
      // Marks the key only if the value changed. For example, setting "x" where "x" is already
      // stored leaves lookup on the stack.
      if (!changedUserPropertyKeys.contains(key)) {
        if ((oldValue == null) || !oldValue.equals(value)) {
          changedUserPropertyKeys.add(key);
        }
      }
      return oldValue;
    }
  }

}
