/*
 * Holds one display timing: horizontal and vertical resolution, an aspect-ratio label, vertical
 * frequency and an id number. One constructor decodes it from two bytes of a stream, the other
 * takes the values and derives the ratio label from them. equals and hashCode ignore the id, so
 * timings from either source that share resolution, frequency and ratio count as the same, for
 * example in a HashSet.
 */
package com.fenvonor.tools.awt.screen.edid;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class TimingIdentification {
	
	public static final String RATIO_16_TO_10 = "16:10";
	public static final String RATIO_4_TO_3 	= "4:3";
	public static final String RATIO_5_TO_4 	= "5:4";
	public static final String RATIO_16_TO_9 	= "16:9";
	public static final String RATIO_OTHER		= "OTHER";
	
	private int timingID;
	private int horizontalResolution;
	private int verticalResolution;
	private String aspectRatio;
	private int verticalFrequency;
	
	/**
	 * Reads the next two bytes of the stream; rawData keeps zeros where nothing was read. Example:
	 * bytes 0x81, 0x40 give 129 * 8 + 248 = 1280 wide; top bits 01 pick 4:3, so 1280 * 3 / 4 = 960
	 * high; the low six bits are 0, giving 60 Hz.
	 */
	public TimingIdentification(ByteArrayInputStream bais, int timingID) throws IOException {
		byte[] rawData = new byte[2];
		bais.read(rawData);
		this.timingID = timingID;
		// Masking with 0xFF undoes Java's signed byte, so the width ranges from 248 to 2288 in
		// steps of 8.
		horizontalResolution = ((rawData[0] & 0x00FF) * 8) + 248;
		int ar = (rawData[1] & 0x00C0) >> 6;
		if (ar == 0) { aspectRatio = RATIO_16_TO_10; verticalResolution = horizontalResolution * 10 / 16; }
		else if (ar == 1) { aspectRatio = RATIO_4_TO_3; verticalResolution = horizontalResolution * 3 / 4; }
		else if (ar == 2) { aspectRatio = RATIO_5_TO_4; verticalResolution = horizontalResolution * 4 / 5; }
		else if (ar == 3) { aspectRatio = RATIO_16_TO_9; verticalResolution = horizontalResolution * 9 / 16; }
		// The low six bits are added to 60, giving 60 to 123 Hz.
		verticalFrequency = (rawData[1] &0x003F) + 60;
	}
	
	public TimingIdentification(int hRes, int vRes, int hz, int timingID) {
		this.horizontalResolution = hRes;
		this.verticalResolution = vRes;
		this.verticalFrequency = hz;
		this.timingID = timingID;
		// Ratio times 1000 in integer math; 1920 x 1080 gives 1777, within 10 of the 16:9 target,
		// and 1280 x 1024 gives exactly 1250, so 5:4. A value 10 or more away from every target
		// becomes OTHER.
		long tmp = horizontalResolution * 1000 / verticalResolution;
		if (Math.abs(tmp - 1600) < 10) aspectRatio = RATIO_16_TO_10;
		else if (Math.abs(tmp - 1777) < 10) aspectRatio = RATIO_16_TO_9;
		else if (Math.abs(tmp - 1333) < 10) aspectRatio = RATIO_4_TO_3;
		else if (Math.abs(tmp - 1250) < 10) aspectRatio = RATIO_5_TO_4;
		else aspectRatio = RATIO_OTHER;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n    Preset "); sb.append(timingID); sb.append(":");
		sb.append("\n        Horizontal Resolution   : "); sb.append(horizontalResolution);
		sb.append("\n        Vertical Resolution     : "); sb.append(verticalResolution);
		sb.append("\n        Aspect Ratio            : "); sb.append(aspectRatio);
		sb.append("\n        Vertical Frequency      : "); sb.append(verticalFrequency);
		return sb.toString();
	}
	
	/**
	 * Pads widths and heights below 1000 and frequencies below 100 with one space so rows line up,
	 * for example " 800 x  600 @  60Hz".
	 */
	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		if (horizontalResolution < 1000) sb.append(" ");
		sb.append(horizontalResolution);
		sb.append(" x ");
		if (verticalResolution < 1000) sb.append(" ");
		sb.append(verticalResolution);
		sb.append(" @ ");
		if (verticalFrequency < 100) sb.append(" ");
		sb.append(verticalFrequency); 
		sb.append("Hz");
		return sb.toString();
	}
	
	public boolean equals(Object obj) {
		if( !(obj instanceof TimingIdentification) ) {
			return false;
		}
		TimingIdentification o = (TimingIdentification) obj;
		return o.getAspectRatio().equals(aspectRatio) &&
				o.getHorizontalResolution() == horizontalResolution &&
				o.getVerticalResolution() == verticalResolution &&
				o.getVerticalFrequency() == verticalFrequency;
	}
	
	/**
	 * Hashes the short string, which is built from the same three numbers equals compares, so
	 * equal timings hash alike.
	 */
	public int hashCode() {
		return toShortString().hashCode();
	}

	public int getHorizontalResolution() {
		return horizontalResolution;
	}

	public int getVerticalResolution() {
		return verticalResolution;
	}

	public String getAspectRatio() {
		return aspectRatio;
	}

	public int getVerticalFrequency() {
		return verticalFrequency;
	}
}
