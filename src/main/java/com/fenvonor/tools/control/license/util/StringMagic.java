package com.fenvonor.tools.control.license.util;

import com.fenvonor.tools.system.OSVersion;
import com.fenvonor.tools.system.SystemProperties;

/**
 * Turns a hex string into a short four character code.
 */
public class StringMagic {

    /**
     * Set once when the class loads; only used for the letters picked in the zero-sum case and for
     * the forVM marker.
     */
    private static int cpuSpeed;
    /**
     * Grows by 19 on every doMagic call, so those picked letters change from call to call for the
     * same input.
     */
    private static int callCounter;

    static {
        cpuSpeed = 0;
        callCounter = 0;
        if (OSVersion.isWindows()) {
            cpuSpeed = SystemProperties.winOS_getProcessorSpeed();
        }
        // Used when no Windows speed is available. The value is the sum of the char codes of these
        // properties times the processor count. A missing property adds the chars of "null".
        if (cpuSpeed <= 0) {

            String strUID = System.getProperty("os.name");
            strUID += System.getProperty("os.version");
            strUID += System.getProperty("os.arch");
            strUID += System.getProperty("user.language");
            strUID += System.getProperty("user.timezone");
            strUID += System.getProperty("java.runtime.version");
            for (int i = 0; i < strUID.length(); i++) {
                cpuSpeed += strUID.charAt(i);
            }
            cpuSpeed *= Runtime.getRuntime().availableProcessors();
        }
    }

    private StringMagic() {
    }

    public static String doMagic(String s) {
        return doMagic(s, false);
    }

    /**
     * s must be non-null and non-empty, otherwise substring throws. Synchronized because every
     * call changes callCounter.
     */
    public static synchronized String doMagic(String s, boolean forVM) {
        // Only the first 44 chars are used
        if (s.length() > 44) {
            s = s.substring(0, 44);
        }
        // ... move the last char to the front
        callCounter += 19;
        // Rotates right by one: "12AB" becomes "B12A".
        s = s.substring(s.length() - 1) + s.substring(0, s.length() - 1);

        char[] buf = new char[s.length()];
        s.getChars(0, s.length(), buf, 0);
        // Do the crack in four step approach
        int outm = 0;
        // Each pair's value is multiplied by its 1-based position. An odd trailing char is
        // ignored, and a non-hex char counts as -1. With 44 valid hex chars the sum is at most 253
        // * 255 = 64515 (0xFC03), so it fits in four hex digits.
        for (int i = 0; i < s.length() / 2; i++) {
            // 1. Convert hex to int
            // 2. Multiply by the 1 based counter
            // 3. Add to the final result
            outm += (i + 1) * (16 * hex2int(buf[i * 2]) + hex2int(buf[i * 2 + 1]));
        }

        // Next Step:
        // Create a HEX 4 digit String from the int-value of the crack result
        String outs = Integer.toHexString(outm);
        // Only the first four chars are used below. A negative sum gives eight digits starting
        // with "ffff".
        while (outs.length() < 4) {
            outs = "0" + outs;
        }

        // Convert the data back to int[] in order to exchange some characters
        int[] ibuf = new int[4];
        for (int i = 0; i < 4; i++) {
            ibuf[i] = outs.charAt(i);
        }
        // Now replace leading 0 chars

        if (outm != 0) {
            // Leading zeros become uppercase letters with codes 72 to 90, capped at 90, so the
            // code never starts with '0'.
            if (outs.charAt(0) == '0') {
                ibuf[0] = 72 + (outm % 19);
                if (outs.charAt(1) == '0') {
                    ibuf[1] = Math.min(90, ibuf[0] + 1);
                    if (outs.charAt(2) == '0') {
                        ibuf[2] = Math.min(90, ibuf[1] + 1);
                    }
                }
            }
        }
        // An all-zero sum gives four letters from 73 upward, chosen from cpuSpeed and callCounter,
        // so the result is not reproducible.
        if (outm == 0) {
            ibuf[0] = 73 + (((cpuSpeed + callCounter) % 9));
            ibuf[1] = 73 + (((cpuSpeed + callCounter) % 18));
            ibuf[2] = 73 + (((cpuSpeed + callCounter) % 14));
            ibuf[3] = 73 + (((cpuSpeed + callCounter) % 11));
        }

        if (forVM == true) {
            // The 'G' position also depends on callCounter.
            ibuf[(cpuSpeed + callCounter) % 4] = (int)'G';
        }

        // Runs after every other step, so 'O' and 'I' never appear in the result.
        for (int i = 0; i < 4; i++) {
            if (ibuf[i] == (int)'O') {
                ibuf[i] = (int)'P';
            }
        }
        for (int i = 0; i < 4; i++) {
            if (ibuf[i] == (int)'I') {
                ibuf[i] = (int)'J';
            }
        }

        // Convert from Char to String and return it
        outs = "";
        for (int i = 0; i < 4; i++) {
            outs += (char) ibuf[i];
        }
        // Only the hex digits a to f are lowercase at this point.
        return outs.toUpperCase();
    }

    /**
     * Returns the value of the Hex-Char
     *
     * @param c The Char containing a HEX value (a-f / A-F / 0-9)
     * @return The int value of c, or -1 if c is no HEX char
     */
    private static int hex2int(char c) {
        // Returns -1 for any other char, which lowers the sum in doMagic instead of failing.
        int i = -1;
        if ((c >= (char) '0') && (c <= (char) '9')) {
            // Number
            i = (int) c - 48;
        } else if (((c >= (char) 'a') && (c <= (char) 'f'))
                || ((c >= (char) 'A') && (c <= (char) 'F'))) {
            // Character
            i = Character.toLowerCase(c) - 97 + 10;
        }
        return i;
    }

    /**
     * No zero padding per char: "\tA" gives "941", so the output length varies with the input
     * chars.
     */
    public static String toHexValues(String in /* the string to encode */) {
        int n, len = in.length();
        StringBuilder out = new StringBuilder(len * 2);

        for (int i = 0; i < len; i++) {
            n = in.charAt(i);
            out.append(Integer.toHexString(n));
        }

        return out.toString().toUpperCase();
    }
}
