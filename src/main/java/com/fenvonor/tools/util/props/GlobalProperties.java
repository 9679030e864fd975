/*
 * Holds shared property-key constants and one process-wide JiveXProperties instance, created when
 * the class is initialized and shared by every getInstance caller; the private constructor blocks
 * instantiation.
 */
package com.fenvonor.tools.util.props;

/**
 * Commen props.
 */
public final class GlobalProperties {
	/** PROP_PRODUCT_VERSION constant */
	public static final String PRODUCT_VERSION = "PROP_PRODUCT_VERSION";
	/** PROP_PRODUCT_CONSUME_LICENSE constant */
	public static final String PRODUCT_CONSUME_LICENSE = "PROP_PRODUCT_CONSUME_LICENSE";
	/** PRODUCT ID */
	public static final String PRODUCT_ID = "PROP_PRODUCT_ID";
	
	private final static JiveXProperties props = new JiveXProperties();
	
	private GlobalProperties() {}
	
	public static JiveXProperties getInstance() {
		return props;
	}
	
}
