/*
 * Exposes a jar manifest's main attributes as a read-only property source; the attributes are
 * copied on first access and the manifest reference is then dropped, so later reads use only the
 * copy.
 */
package com.fenvonor.tools.util.jar;

import com.fenvonor.tools.util.props.PropertyReadAccess;

import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ManifestPropertyReadAccess implements PropertyReadAccess {

	private Attributes main_attributes = null;
	private Manifest manifest;

	public ManifestPropertyReadAccess(Manifest manifest) {
		this.manifest = manifest;
	}

	private Attributes getMainAttributes() {
		// A null manifest leaves the cache null, so getProperty returns null and getPropertyKeys
		// returns an empty set.
		if (this.main_attributes == null && this.manifest != null) {
			this.main_attributes = manifest.getMainAttributes();
			// Clone the main attributes, to enable garbage collection of the manifest.
			if (this.main_attributes != null) {
				this.main_attributes = new Attributes(this.main_attributes);
				this.manifest = null;
			}
		}
		return main_attributes;
	}

	public String getProperty(String key) {
		Attributes main_attributes = getMainAttributes();
		if (main_attributes != null) {
			try {
				// Keys that are not valid attribute names make getValue throw
				// IllegalArgumentException, which is reported here as an absent property.
				return main_attributes.getValue(key);
			} catch (IllegalArgumentException iae) {
				// invalid attribute name -> null
			}
		}
		return null;
	}

	public Set getPropertyKeys() {
		Attributes main_attributes = getMainAttributes();
		if (main_attributes != null) {
			// The keys are Attributes.Name objects, and the set is backed by the cached
			// attributes.
			return main_attributes.keySet();
		}
		return new HashSet();
	}

}
