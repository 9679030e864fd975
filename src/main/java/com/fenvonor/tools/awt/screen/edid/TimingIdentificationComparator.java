/*
 * Orders TimingIdentification objects by one score, width times height plus vertical frequency;
 * 1024 x 768 at 60 Hz scores 786492. An argument of any other type scores 0. Passing false to the
 * boolean constructor reverses the order.
 */
package com.fenvonor.tools.awt.screen.edid;

import java.util.Comparator;

public class TimingIdentificationComparator implements Comparator {
	
	private boolean asc = true;

	public TimingIdentificationComparator() { }
	
	public TimingIdentificationComparator(boolean asc) {
		this.asc = asc;
	}
	
	/**
	 * Compares two TimingIdentification by resolution area, then vertical frequency.
	 */
	@Override
	public int compare(Object arg0, Object arg1) {
		int i0 = 0;
		int i1 = 0;
		if (arg0 instanceof TimingIdentification) {
			TimingIdentification t0 = (TimingIdentification)arg0;
			i0 = t0.getHorizontalResolution() * t0.getVerticalResolution() + t0.getVerticalFrequency();
		}
		if (arg1 instanceof TimingIdentification) {
			TimingIdentification t1 = (TimingIdentification)arg1;
			i1 = t1.getHorizontalResolution() * t1.getVerticalResolution() + t1.getVerticalFrequency();
		}
		// Returns the score difference, negative when the first argument sorts earlier.
		if (asc) {
			return i0-i1;
		} else {
			return i1-i0;
		}
	}
}
