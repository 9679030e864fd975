/*
 * Decodes the ten EDID chromaticity bytes from a stream into eight coordinates and prints them as
 * text. The constructor first reads two bytes that hold the low bits. It then reads eight high
 * bytes in red x, red y, green x, green y, blue x, blue y, white x, white y order.
 */
package com.fenvonor.tools.awt.screen.edid;

import java.io.ByteArrayInputStream;

/**
 * The chromaticity coordinates of an EDID (bytes 25 to 34): 10-bit x/y values over 1024 for red,
 * green, blue and white.
 */
public class ChromaInformation {

	private double redX, redY, greenX, greenY, blueX, blueY, whiteX, whiteY;

	public ChromaInformation(ByteArrayInputStream bais) {
		int redGreenLow = bais.read();
		int blueWhiteLow = bais.read();
		// Each shift moves this coordinate's two low bits to bit positions 1 and 0, and coordinate
		// masks off the rest.
		redX = coordinate(bais.read(), redGreenLow >> 6);
		redY = coordinate(bais.read(), redGreenLow >> 4);
		greenX = coordinate(bais.read(), redGreenLow >> 2);
		greenY = coordinate(bais.read(), redGreenLow);
		blueX = coordinate(bais.read(), blueWhiteLow >> 6);
		blueY = coordinate(bais.read(), blueWhiteLow >> 4);
		whiteX = coordinate(bais.read(), blueWhiteLow >> 2);
		whiteY = coordinate(bais.read(), blueWhiteLow);
	}

	private static double coordinate(int high, int low) {
		// Example: high byte 160 and low bits 01 give (640 | 1) / 1024 = 641/1024, about 0.626.
		return ((high << 2) | (low & 0x03)) / 1024d;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Chroma Information: ");
		sb.append("\n    Red x, y                    : "); sb.append(redX); sb.append(", "); sb.append(redY);
		sb.append("\n    Green x, y                  : "); sb.append(greenX); sb.append(", "); sb.append(greenY);
		sb.append("\n    Blue x, y                   : "); sb.append(blueX); sb.append(", "); sb.append(blueY);
		sb.append("\n    White x, y                  : "); sb.append(whiteX); sb.append(", "); sb.append(whiteY);
		return sb.toString();
	}
}
