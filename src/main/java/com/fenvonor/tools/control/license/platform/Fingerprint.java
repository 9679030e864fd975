package com.fenvonor.tools.control.license.platform;

/**
 * Data object holding a parsed hardware ID (fingerprint).<br>
 * <br>
 * A fingerprint has the form "xxxx-yyyy-zzzz" (network adapter, BIOS, CPU), optionally followed by
 * a '*' marking a preliminary fingerprint.
 */
public class Fingerprint {
	/** Network adapter part of the fingerprint. */
	private String networkAdapterID = null;

	private String cpuID = null;

	private String biosID = null;

	private String scrambledHWID = null;

	/**
	 * <code>true</code> if the BIOS part of the fingerprint marks a virtual machine (a 'G' within it).
	 */
	private boolean isVirtualMachine = false;

	private boolean isIgnoreNICCompare = false;

	/**
	 * <code>true</code> if this fingerprint is a preliminary HWID (marked by a trailing '*').
	 */
	private boolean isPreliminary = false;

	/**
	 * Constructs the Fingerprint object.
	 * 
	 * @param currentHWID HWID
	 * @throws InvalidFingerprintException Invalid characters or a different number of digits within
	 *             currentHWID.
	 */
	public Fingerprint(String currentHWID) throws InvalidFingerprintException {
		parseHWID(currentHWID);
	}

	/**
	 * Parses that given hardware ID for consistency.
	 * 
	 * @param currentHWID hardware ID
	 * @throws InvalidFingerprintException if there is a parsing problem
	 */
	private void parseHWID(String currentHWID) throws InvalidFingerprintException {
		if (currentHWID == null) {
			throw new InvalidFingerprintException("Constructor argument HWID can not be null.");
		}

		// Fourteen characters is "xxxx-yyyy-zzzz"; a fifteenth is allowed only as the preliminary
		// '*'.
		if ((currentHWID.length() < 14) || (currentHWID.length() > 15)) {
			throw new InvalidFingerprintException("Constructor argument " + currentHWID + " has wrong number of characters."
					+ "\nHWID must be of type \"xxxx-yyyy-zzzz\"");
		}

		if (currentHWID.length() == 15) {
			if (currentHWID.charAt(14) != '*') {
				throw new InvalidFingerprintException("Last character of constructor argument " + currentHWID + " is invalid."
						+ "\nHWID must be of type \"xxxx-yyyy-zzzz\"");
			}
			isPreliminary = true;
			// The '*' is dropped so the checks and substrings below always see exactly 14
			// characters.
			currentHWID = currentHWID.substring(0, 14);
		}
		if ((currentHWID.charAt(4) != '-') || (currentHWID.charAt(9) != '-')) {
			throw new InvalidFingerprintException("Syntax error in constructor argument " + currentHWID + ".\nHWID must be of type \"xxxx-yyyy-zzzz\"");
		}

		// The search starts at the first dash, and only hits at 5..8 count, so a 'G' in the BIOS
		// group sets the VM flag while a 'G' in the CPU group (10..13) never does.
		int ixVirtual = currentHWID.indexOf('G', 4);
		if ((ixVirtual >= 5) && (ixVirtual <= 8)) {
			isVirtualMachine = true;
		}

		// Index 3 is the last character of the network adapter group; a 'G' there makes equals
		// skip the network adapter group on both sides.
		isIgnoreNICCompare = (currentHWID.charAt(3) == 'G');

		scrambledHWID = currentHWID;
		scrambledHWID = scrambledHWID.replace('I', 'J');
		scrambledHWID = scrambledHWID.replace('O', 'P');

		// This must run after the flags and the scrambled copy are taken from the raw text,
		// because every G-Z becomes '0', e.g. "AB1G" becomes "AB10" and the marker is lost.
		currentHWID = autoCorrectFingerprint(currentHWID);
		networkAdapterID = currentHWID.substring(0, 4);

		biosID = currentHWID.substring(5, 9);

		cpuID = currentHWID.substring(10, 14);
	}

	// ======================================================================================================
	//
	// ===================================== Public Accessor Methods ========================================
	//
	// ======================================================================================================

	/**
	 * Current full hardware ID.
	 * 
	 * @return the HWID
	 */
	public String getHWID() {
		// Rebuilt from the corrected groups, so the result never carries the '*' and shows upper
		// case G-Z as '0'.
		return networkAdapterID + "-" + biosID + "-" + cpuID;
	}

	/**
	 * The scrambled representation of the HWID shows no "I" and no "O".
	 * 
	 * @return the scrambled HWID
	 */
	public String getScrambledHWID() {
		return scrambledHWID;
	}

	public String getNetworkAdapterID() {
		return networkAdapterID;
	}

	public String getBiosID() {
		return biosID;
	}

	public String getCPUID() {
		return cpuID;
	}

	public boolean isPrelimiray() {
		return isPreliminary;
	}

	public boolean isVirtualMachine() {
		return isVirtualMachine;
	}

	public boolean isIgnoreNICCompare() {
		return isIgnoreNICCompare;
	}

	/**
	 * Fingerprint can be possibly typed in manually and has therefore to be scanned for invalid
	 * characters. Every upper case character from G to Z is replaced by "0"; lower case characters
	 * are left unchanged.<br>
	 * <br>
	 * Be careful when using this method:<br>
	 * autoCorrectFingerprint("GREAT") --> result value is "00EA0",<br>
	 * autoCorrectFingerprint("GEEK") --> result value is "0EE0".
	 * 
	 * @param fingerprint
	 * @return a autocorrected fingerprint (hardware ID)
	 * @throws InvalidFingerprintException
	 */
	public static String autoCorrectFingerprint(String fingerprint) throws InvalidFingerprintException {
		if (fingerprint == null) {
			throw new InvalidFingerprintException("Argument fingerprint can not be null");
		}
		// Only upper case is replaced, so "g" stays "g".
		fingerprint = fingerprint.replaceAll("[G-Z]", "0");
		return fingerprint;
	}

	// =================================== Overwritten Object Methods =======================================

	/**
	 * The <code>Object.equals()</code> method is overwritten to compare fingerprints. It returns
	 * <code>true</code>, when network id (unless ignored by either side), bios id and cpu id match
	 * and both fingerprints agree on being a virtual machine.
	 * 
	 * @param obj the Object to compare
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Fingerprint) {
			Fingerprint fingerprint = (Fingerprint) obj;
			String myHWID = getHWID().toUpperCase();
			String otherHWID = fingerprint.getHWID().toUpperCase();
			boolean idEq;
			// If either side carries the marker, both strings are compared from index 5 on, i.e.
			// the BIOS and CPU groups only.
			if (this.isIgnoreNICCompare() || fingerprint.isIgnoreNICCompare()) {
				// NIC is in the part "NNNN-BBBB-CCCC" of the fingerprint the first 4
				// chars
				// ignore the NIC at compare
				myHWID = myHWID.substring(5);
				otherHWID = otherHWID.substring(5);
			}
			idEq = myHWID.equalsIgnoreCase(otherHWID);
			// A VM and a non-VM fingerprint can have identical corrected text, since the 'G' in
			// the BIOS group becomes '0'; this flag comparison is what tells them apart.
			boolean vmEq = this.isVirtualMachine() == fingerprint.isVirtualMachine();
			return (idEq && vmEq);
		} else {
			return false;
		}
	}

}
