/*
 * Orders arbitrary objects by their case-insensitive string form, ascending by default or
 * descending when built with false; a null element compares as the text "null".
 */
package com.fenvonor.tools.text;

import java.util.Comparator;

public class CaselessStringComparator implements Comparator<Object> {

	private boolean asc;
	
	public CaselessStringComparator() {
		asc = true;
	}
	
	public CaselessStringComparator(boolean Asc) {
		asc = Asc;
	}
	
	public int compare(Object o1, Object o2) {
		if (asc) {
			return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
		} else {
			return String.valueOf(o2).compareToIgnoreCase(String.valueOf(o1));
		}
	}
	
}
