/*
 * Parses one 18-byte EDID descriptor read from a stream and keeps only the fields that match its
 * kind, for the getters and toString. If the first two bytes are not both zero, it is a detailed
 * timing and only the image size is decoded. Otherwise the tag in byte 3 picks the text or
 * range-limit fields. Fields the kind doesn't use keep their defaults, null or 0. If the stream
 * holds fewer than 18 bytes, the unread array bytes stay zero.
 */
package com.fenvonor.tools.awt.screen.edid;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * One 18-byte EDID descriptor: a display descriptor (monitor name, serial number, range limits or
 * text) when it starts with two zero bytes, else a detailed timing descriptor.
 */
public class DescriptorBlock {

	public static final int TAG_SERIAL_NUMBER = 0xFF;
	public static final int TAG_TEXT = 0xFE;
	public static final int TAG_RANGE_LIMITS = 0xFD;
	public static final int TAG_MONITOR_NAME = 0xFC;

	/**
	 * Used only as the label that toString prints.
	 */
	private int number;
	private boolean isDetailedTiming;
	private int tag;
	private String monitorName;
	private String monitorSerialNumber;
	private String text;
	private int minVFreq, maxVFreq, minHFreq, maxHFreq, maximumPixelClock;
	private int horizontalImageSizeMM, verticalImageSizeMM;

	public DescriptorBlock(ByteArrayInputStream bais, int number) {
		this.number = number;
		byte[] data = new byte[18];
		bais.read(data, 0, data.length);
		isDetailedTiming = data[0] != 0 || data[1] != 0;
		if (isDetailedTiming) {
			// Sizes are 12 bits: the low 8 come from byte 12 or 13, and the high 4 come from the
			// upper (horizontal) or lower (vertical) nibble of byte 14. Example: bytes 12, 13 and
			// 14 of 64, 68 and 0x21 give 64 | 512 = 576 by 68 | 256 = 324.
			horizontalImageSizeMM = (data[12] & 0xFF) | ((data[14] & 0xF0) << 4);
			verticalImageSizeMM = (data[13] & 0xFF) | ((data[14] & 0x0F) << 8);
			// Returning early leaves tag at 0 and the text fields null, so toString must test
			// isDetailedTiming before tag.
			return;
		}
		// Masking maps the signed byte to 0..255 so it can equal the tag constants, e.g. byte -4
		// becomes 0xFC.
		tag = data[3] & 0xFF;
		switch (tag) {
		case TAG_MONITOR_NAME: monitorName = text(data); break;
		case TAG_SERIAL_NUMBER: monitorSerialNumber = text(data); break;
		case TAG_TEXT: text = text(data); break;
		case TAG_RANGE_LIMITS:
			minVFreq = data[5] & 0xFF;
			maxVFreq = data[6] & 0xFF;
			minHFreq = data[7] & 0xFF;
			maxHFreq = data[8] & 0xFF;
			// Byte 9 counts 10 MHz steps, so a value of 17 gives 170, which toString prints as
			// MHz.
			maximumPixelClock = (data[9] & 0xFF) * 10;
			break;
		default:
		}
	}

	private static String text(byte[] data) {
		// Takes the 13 bytes from offset 5 to the end of the block as ISO-8859-1, so each byte
		// becomes one char. Padding is kept here and trimmed only in toString.
		return new String(data, 5, 13, StandardCharsets.ISO_8859_1);
	}

	public String getMonitorName() { return monitorName; }
	public String getMonitorSerialNumber() { return monitorSerialNumber; }
	public int getMinHFreq() { return minHFreq; }
	public int getMaxHFreq() { return maxHFreq; }
	public int getMinVFreq() { return minVFreq; }
	public int getMaxVFreq() { return maxVFreq; }
	public int getMaximumPixelClock() { return maximumPixelClock; }
	public int getHorizontalImageSizeMM() { return horizontalImageSizeMM; }
	public int getVerticalImageSizeMM() { return verticalImageSizeMM; }

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Descriptor Block "); sb.append(number); sb.append(": ");
		if (isDetailedTiming) {
			sb.append("Detailed Timing");
			sb.append("\n    Image size (mm)             : "); sb.append(horizontalImageSizeMM); sb.append(" x "); sb.append(verticalImageSizeMM);
		} else if (tag == TAG_MONITOR_NAME) {
			sb.append("\n    Monitor name                : "); sb.append(monitorName.trim());
		} else if (tag == TAG_SERIAL_NUMBER) {
			sb.append("\n    Monitor serial number       : "); sb.append(monitorSerialNumber.trim());
		} else if (tag == TAG_TEXT) {
			sb.append("\n    Text                        : "); sb.append(text.trim());
		} else if (tag == TAG_RANGE_LIMITS) {
			sb.append("\n    Vertical rate (Hz)          : "); sb.append(minVFreq); sb.append(" - "); sb.append(maxVFreq);
			sb.append("\n    Horizontal rate (kHz)       : "); sb.append(minHFreq); sb.append(" - "); sb.append(maxHFreq);
			sb.append("\n    Maximum pixel clock (MHz)   : "); sb.append(maximumPixelClock);
		} else {
			// Any other display tag, including 0 from a zero-filled block, prints as its
			// upper-case hex value.
			sb.append("Display Descriptor 0x"); sb.append(Integer.toHexString(tag).toUpperCase());
		}
		return sb.toString();
	}
}
