/*
 * Decodes one video-input byte in the constructor; the getters and toString only read the result.
 * Bit 7 chooses digital or analog, and each branch fills only its own fields, leaving the others
 * false.
 */
package com.fenvonor.tools.awt.screen.edid;

public class VideoInputDefinition {
	
	private boolean isDigital;
	private boolean isDFP1XCompatible;
	/**
	 * Pair of levels chosen by bits 6 and 5; it stays {0.0, 0.0} for digital input.
	 */
	private double[] videoLevel = new double[2];
	private boolean blankToBlankSetup;
	private boolean separateSyncs;
	private boolean compositeSync;
	private boolean syncOnGreen;
	private boolean serrationVSync;
	
	/**
	 * Example: 0x2E has bit 7 clear, so analog; 0x2E & 0x60 is 0x20, giving 0.714 and 0.286; bits
	 * 3, 2 and 1 set separateSyncs, compositeSync and syncOnGreen, while bits 4 and 0 leave the
	 * other two false.
	 */
	public VideoInputDefinition(int data) {
		isDigital = (data & 0x80) == 0x80;
		if (isDigital) {
			isDFP1XCompatible = (data & 0x01) == 0x01;
		} else {
			// The four masked values 0, 0x20, 0x40 and 0x60 cover every case of the two bits.
			if ((data & 0x60) == 0) { videoLevel[0] = 0.7; videoLevel[1] = 0.3; }
			else if ((data & 0x60) == 0x20) { videoLevel[0] = 0.714; videoLevel[1] = 0.286; }
			else if ((data & 0x60) == 0x40) { videoLevel[0] = 1.0; videoLevel[1] = 0.4; }
			else if ((data & 0x60) == 0x60) { videoLevel[0] = 0.7; videoLevel[1] = 0.0; }
			blankToBlankSetup = (data & 0x10) == 0x10;
			separateSyncs = (data & 0x08) == 0x08;
			compositeSync = (data & 0x04) == 0x04;
			syncOnGreen = (data & 0x02) == 0x02;
			serrationVSync = (data & 0x01) == 0x01;
		}
	}

	public boolean isDigital() {
		return isDigital;
	}

	public boolean isDFP1XCompatible() {
		return isDFP1XCompatible;
	}

	/**
	 * Returns the field itself, so writing into the array changes this object.
	 */
	public double[] getVideoLevel() {
		return videoLevel;
	}

	public boolean isBlankToBlankSetup() {
		return blankToBlankSetup;
	}

	public boolean isSeparateSyncs() {
		return separateSyncs;
	}

	public boolean isCompositeSync() {
		return compositeSync;
	}

	public boolean isSyncOnGreen() {
		return syncOnGreen;
	}

	public boolean isSerrationVSync() {
		return serrationVSync;
	}
	
	/**
	 * Prints only the fields of the branch chosen by bit 7.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Video Input Definition: ");
		sb.append("\n    Input mode                  : ");
		if (isDigital) {
			sb.append("Digital");
			sb.append("\n    DFP 1.x compatible          : "); sb.append(isDFP1XCompatible);
		} else {
			sb.append("Analog");
			sb.append("\n    Video level                 : "); sb.append(videoLevel[0]); sb.append(", "); sb.append(videoLevel[1]);
			sb.append("\n    Blank to blank setup        : "); sb.append(isBlankToBlankSetup());
			sb.append("\n    Separate syncs              : "); sb.append(separateSyncs);
			sb.append("\n    Composite sync              : "); sb.append(compositeSync);
			sb.append("\n    Sync on green               : "); sb.append(syncOnGreen);
			sb.append("\n    Serration VSync             : "); sb.append(serrationVSync);
		}
		return sb.toString();
	}
}
