/*
 * Converts single command-line arguments to and from a form fit for the current platform's process
 * launcher, and splits a command-line string into decoded arguments. encodeParam checks OSVersion
 * on each call to pick a routine. On Unix it backslash-escapes shell-special characters. On
 * Windows it leaves characters as they are and wraps the whole argument in double quotes when a
 * special character sits outside any quoted run. parseParams scans a string into tokens and passes
 * each token through decodeParam, which strips one pair of enclosing quotes and, off Windows,
 * removes backslash escapes.
 */
package com.fenvonor.tools.lang.process;

import com.fenvonor.tools.system.OSVersion;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * VProcessParamConverter
 * used to convert java call parameters to windows / Unix call parameters.
 */

public class VProcessParamConverter {

    public VProcessParamConverter() {
    }





    /**
     * Returns null or the empty string unchanged. For example, on Unix a b$ becomes a\ b\$. On
     * Windows my file becomes "my file", while the already quoted "my file" is returned as is.
     */
    public static String encodeParam(String javaParam) {
        if (javaParam == null ||
            javaParam.length() == 0) {
            return javaParam;
        }
        StringBuffer sb = new StringBuffer();
        boolean needsQuotes = false;
        if (OSVersion.isWindows()) {
            needsQuotes = encodeParam_Windows(javaParam, sb);
        } else {
            encodeParam_unix(javaParam, sb);
        }
        if (needsQuotes) {
            return "\"" + sb.toString() + "\"";
        } else {
            return sb.toString();
        }
    }

    /**
     * append the unix escaping sequences
     */
    private static void encodeParam_unix(String javaParam, StringBuffer sb) {
        char c;
        for (int n = 0; n != javaParam.length(); n++) {
            c = javaParam.charAt(n);
            switch (c) {
            //escaping
            case 33: // ! exclamation mark
            case 36: // $ dollar
            case 38: // & and
            case 40: // ( left bracket
            case 41: // ) right bracket
            case 42: // * wildcard
            case 59: // ; semicolon
            case 63: // ? wildcard
            case 39: // ' hochkomma
            case 180: //´ akzent
            case 34: // " quote
            case 60: // < smaller
            case 62: // > larger
            case 124: // | pipe
            case 35: // # hash
            case 94: // ^ circumflex
            case 32: // space
            case 126: // ~ tilde
            case 92: // \ backslash
            case 9: // TAB
                // Each listed character, including the backslash itself, gets one backslash in
                // front of it; every other character passes through unchanged.
                sb.append('\\');
                sb.append(c);
                break;
           default:
                sb.append(c);
            }
        }
    }

    /**
     * append the windows escaping sequences
     */
    private static boolean encodeParam_Windows(String javaParam, StringBuffer sb) {
        char c;
        boolean needsQuotes = false;
        boolean isQuoted = false; // quote must be started and ended within this method
        for (int n = 0; n != javaParam.length(); n++) {
            c = javaParam.charAt(n);
            switch (c) {
            case 34: // " quote
                // just append -> "" has to be "
                sb.append(c);
                // A quote toggles the quoted state, so special characters between a pair of quotes
                // do not trigger wrapping; after an unmatched quote, the rest of the text counts
                // as quoted.
                isQuoted = !isQuoted;
                break;
            case 60: // < smaller
            case 62: // > larger
            case 124: // | pipe
            case 32: // space
            case 9: // TAB
            case 38: // &
            case 40: // ( bracket
            case 41: // )
                // embrace by '"' in windows
                if (!isQuoted) {
                    needsQuotes = true;
                }
                sb.append(c);
                break;
           default:
                sb.append(c);
            }
        }
        return needsQuotes;
    }



    public static String decodeParam(String encodedParam) {
        // One enclosing pair of quotes is removed only when both ends are quotes and the text
        // holds no ";" or ":" sequence, so "a b" becomes a b while "x";"y" stays intact.
        if (encodedParam.length() > 1 &&
            encodedParam.startsWith("\"") &&
            encodedParam.endsWith("\"") &&
            encodedParam.indexOf("\";\"")==-1 &&
            encodedParam.indexOf("\":\"")==-1) {
            encodedParam = encodedParam.substring(1, encodedParam.length()-1);
        }

        // on windows we can only escape quotes, thats it
        if (!OSVersion.isWindows()) {
            // Removing a backslash shifts the next character to index n, and the loop then moves
            // past it, so an escaped backslash survives: a\\b becomes a\b.
            for (int n = 0; n < encodedParam.length(); n++) {
                if (encodedParam.charAt(n) == '\\') {
                    if (n != encodedParam.length() ) {
                        encodedParam = encodedParam.substring(0, n) + encodedParam.substring(n+1);
                    } else {
                        encodedParam = encodedParam.substring(0, n);
                    }
                }
            }
        }
        return encodedParam;
    }

    public static List<String> parseParams(String cmd) {
        List<String> result = new ArrayList<String>();

        cmd = cmd.trim();
        int lastStart = -1;
        char c;
        boolean quoted = false;
        // lastStart is the index where the current token began, or -1 between tokens, and
        // whitespace ends a token only outside quotes. On Unix a backslash skips the next
        // character, so an escaped space stays inside the token. For example, -o "my file" x\ y
        // yields -o, my file and x y.
        for (int n = 0; n < cmd.length(); n++) {
            c = cmd.charAt(n);
            if (c == '"') {
                quoted = !quoted;
                if (lastStart < 0) {
                    lastStart = n;
                }
            } else if (!quoted && Character.isWhitespace(c)) {
                if (lastStart > -1) {
                    result.add(decodeParam(cmd.substring(lastStart, n)));
                    lastStart = -1;
                }
            } else if (c == '\\' && !OSVersion.isWindows()) {
                // this char should be escaped from the decode-method
                if (lastStart < 0) {
                    lastStart = n;
                }
                n++; // skip next char because its escaped
            } else if (lastStart == -1) {
                lastStart = n;
            }
        }
        // The last token has no trailing whitespace to close it, so it is added here.
        if (lastStart > -1) {
            result.add(decodeParam(cmd.substring(lastStart)));
        }
        return result;
    }


}
