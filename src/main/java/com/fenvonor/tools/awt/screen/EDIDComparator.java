/*
 * Orders EDID records so that Monitor can sort its EDID list before joining serial numbers. Nulls
 * go last. Otherwise six string fields are compared in a fixed priority through StringComparator.
 */
package com.fenvonor.tools.awt.screen;

import com.fenvonor.tools.awt.screen.edid.EDID;
import com.fenvonor.tools.text.StringComparator;

import java.util.Comparator;

/**
 * This is a raw Comparator, so an argument that is not an EDID fails with ClassCastException at
 * the cast.
 */
class EDIDComparator implements Comparator {
	
	private StringComparator comp = new StringComparator();

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object arg0, Object arg1) {
		EDID edid0 = (EDID)arg0;
		EDID edid1 = (EDID)arg1;

		if( edid0 == null && edid1 == null ) {
			return 0;
		}
		// A null sorts after any non-null: compare(null, x) gives 1 and compare(x, null) gives -1.
		if( edid0 == null ) {
			return 1;
		}
		if( edid1 == null ) {
			return -1;
		}
		
		int ret = 0;
		
		// manufacturer ID ---------------------------
		ret = comp.compare( edid0.getManufacturerID(), edid1.getManufacturerID());
		// The first field that differs decides the order, and later fields only break ties.
		if( ret != 0 ) {
			return ret;
		}
		
		// product ID code ---------------------------
		ret = comp.compare( edid0.getProductIDCode(), edid1.getProductIDCode() );
		if( ret != 0 ) {
			return ret;
		}
		
		// serial number -----------------------------
		ret = comp.compare( edid0.getSerialNumber(), edid1.getSerialNumber() );
		if( ret != 0 ) {
			return ret;
		}
		
		// monitor serial number ---------------------
		ret = comp.compare( edid0.getMonitorSerialNumber(), edid1.getMonitorSerialNumber() );
		if( ret != 0 ) {
			return ret;
		}
		
		// monitor name ------------------------------
		ret = comp.compare( edid0.getMonitorName(), edid1.getMonitorName() );
		if( ret != 0 ) {
			return ret;
		}
		
		// pnp id ------------------------------------
		return comp.compare( edid0.getPnpID(), edid1.getPnpID() );
	}

}
