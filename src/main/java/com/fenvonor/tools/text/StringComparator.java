/*
 * Compares strings with a configurable direction, case sensitivity and null placement, all routed
 * through one static compareTo that the instance compare and the static shortcuts delegate to.
 */
package com.fenvonor.tools.text;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {

  private final boolean ascending;
  private final boolean ignoreCase;
  private final boolean nullFirst;

  public StringComparator() {
    this(true);
  }
  
  public StringComparator(boolean ascending) {
    this(ascending, false);
  }
  
  public StringComparator(boolean ascending, boolean ignoreCase) {
    this(ascending, ignoreCase, false);
  }

  public StringComparator(boolean ascending, boolean ignoreCase, boolean nullFirst) {
    this.ascending = ascending;
    this.ignoreCase = ignoreCase;
    this.nullFirst = nullFirst;
  }

  public int compare(String s1, String s2) {
    return compareTo(s1, s2, ascending, ignoreCase, nullFirst);
  }

  public final static int compareTo(final String s1, final String s2, boolean ascending, boolean ignoreCase, boolean nullFirst) {
    // The same reference, including two nulls, is equal; otherwise a single null sorts before or
    // after every string by nullFirst alone, so descending order does not move nulls:
    // compareTo(null, "a", false, false, false) gives 1, and null is still last.
    if (s1 == s2) return 0;
    if (s1 == null) {
      return (nullFirst ? -1 : 1);
    }
    if (s2 == null) {
      return (nullFirst ? 1 : -1);
    }
    if (ascending) {
      if (ignoreCase) {
        return s1.compareToIgnoreCase(s2);
      }
      return s1.compareTo(s2);
    } else {
      if (ignoreCase) {
        return s2.compareToIgnoreCase(s1);
      }
      return s2.compareTo(s1);
    }
  }
  
  public final static int compareTo(final String s1, final String s2) {
    return compareTo(s1, s2, true, false, false);
  }
  
  public final static int compareToIgnoreCase(final String s1, final String s2) {
    return compareTo(s1, s2, true, true, false);
  }
  
  public final static int compareToIgnoreCaseNullFirst(final String s1, final String s2) {
    return compareTo(s1, s2, true, true, true);
  }

  /**
   * Case-sensitive and null-safe: two nulls are equal, while null and a string are not.
   */
  public final static boolean equals(final String s1, final String s2) {
    return compareTo(s1, s2) == 0;
  }
  
}
