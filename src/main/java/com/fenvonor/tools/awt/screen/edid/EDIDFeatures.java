/*
 * Decodes one feature byte into flags and a display-type label, all in the constructor; the
 * getters only read those fields back and never change them. Bits 7 to 5 give the three power
 * modes, bits 4 and 3 together pick the display type, and bits 2 to 0 give the remaining flags.
 * The two string methods render the decoded state: toShortString gives a compact summary, toString
 * gives every field.
 */
package com.fenvonor.tools.awt.screen.edid;

public class EDIDFeatures {
	
	public static final String TYPE_MONOCHROME = "Monochrome";
	public static final String TYPE_RGB_COLOR = "RGB Color";
	public static final String TYPE_NON_RGB_MULTICOLOR = "Non-RGB Multicolor";
	public static final String TYPE_UNDEFINED = "Undefined";
	
	private boolean standby = false;
	private boolean suspend = false;
	private boolean activeOff = false;
	private String displayType;
	private boolean standardColorSpace = false;
	private boolean preferredTimingMode = false;
	private boolean defaultGTFSupported = false;
	
	/**
	 * Example: data 0xEA sets standby, suspend and activeOff; 0xEA & 0x18 is 0x08, which shifted
	 * right by 3 gives 1, so RGB Color; bit 1 sets preferredTimingMode while bits 2 and 0 stay
	 * false. Only the low eight bits of data are read.
	 */
	public EDIDFeatures(int data) {
		standby = (data & 0x80) == 0x80;
		suspend = (data & 0x40) == 0x40;
		activeOff = (data & 0x20) == 0x20;
		// The two-bit value is 0 to 3, so the final else catches just 3.
		int type = (data & 0x18) >> 3;
		if (type == 0) {
			displayType = TYPE_MONOCHROME;
		} else if (type == 1) {
			displayType = TYPE_RGB_COLOR;
		} else if (type == 2) {
			displayType = TYPE_NON_RGB_MULTICOLOR;
		} else {
			displayType = TYPE_UNDEFINED;
		}
		standardColorSpace = (data & 0x04) == 0x04;
		preferredTimingMode = (data & 0x02) == 0x02;
		defaultGTFSupported = (data & 0x01) == 0x01;
	}

	public boolean isStandby() {
		return standby;
	}

	public boolean isSuspend() {
		return suspend;
	}

	public boolean isActiveOff() {
		return activeOff;
	}

	public String getDisplayType() {
		return displayType;
	}

	public boolean isStandardColorSpace() {
		return standardColorSpace;
	}

	public boolean isPreferredTimingMode() {
		return preferredTimingMode;
	}

	public boolean isDefaultGTFSupported() {
		return defaultGTFSupported;
	}
	
	private String supported(boolean supported) {
		return (!supported ? "not " : "") + "supported";
	}
	
	/**
	 * Lists only the power modes that are set, so with none set the result holds just the
	 * display-type line.
	 */
	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nDisplay type          : "); sb.append(displayType);
		if (standby) 		{ sb.append("\nStandBy               : supported"); }
		if (suspend) 		{ sb.append("\nSuspend               : supported"); }
		if (activeOff)  	{ sb.append("\nActiveOff/LowPower    : supported"); }
		return sb.toString();
	}
	
	/**
	 * standardColorSpace and defaultGTFSupported print as true or false, while the other flags go
	 * through supported().
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n    StandBy                     : "); sb.append(supported(standby));
		sb.append("\n    Suspend                     : "); sb.append(supported(suspend));
		sb.append("\n    ActiveOff/LowPower          : "); sb.append(supported(activeOff));
		sb.append("\n    Display Type                : "); sb.append(displayType);		
		sb.append("\n    Standard Color Space        : "); sb.append(standardColorSpace);
		sb.append("\n    Prefered Timing Mode        : "); sb.append(supported(preferredTimingMode));
		sb.append("\n    DefaultGTFSupported         : "); sb.append(defaultGTFSupported);
		return sb.toString();
	}
}
