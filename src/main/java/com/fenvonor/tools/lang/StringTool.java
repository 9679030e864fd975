package com.fenvonor.tools.lang;

import java.util.StringTokenizer;

/** Helper methods for {@link String}s. */
public final class StringTool {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StringTool() {
    }

    /** True if the string is not null and not blank. */
    public static boolean isDefined(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** True if the string is "true", ignoring case and surrounding blanks. */
    public static boolean isTrue(String s) {
        return s != null && s.trim().equalsIgnoreCase("true");
    }

    /** True if the string is "false", ignoring case and surrounding blanks. */
    public static boolean isFalse(String s) {
        return s != null && s.trim().equalsIgnoreCase("false");
    }

    /** Replaces every non-overlapping occurrence of from by to, left to right. */
    public static String replaceString(String s, String from, String to) {
        if (s == null || from == null || from.length() == 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int index;
        while ((index = s.indexOf(from, start)) != -1) {
            sb.append(s, start, index).append(to);
            start = index + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }

    /** Removes every occurrence of what. */
    public static String eraseString(String s, String what) {
        return replaceString(s, what, "");
    }

    /** The tokens of s, split at any of the delimiter characters. */
    public static String[] createStringArray(String s, String delimiters) {
        StringTokenizer st = new StringTokenizer(s, delimiters);
        String[] result = new String[st.countTokens()];
        for (int i = 0; i < result.length; i++) {
            result[i] = st.nextToken();
        }
        return result;
    }

    /** Two upper-case hex digits per byte, no separator. */
    public static String byteArraytoHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** Joins the array with the separator; a null array gives "null". */
    public static String toString(String[] array, String separator) {
        if (array == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
