/*
 * A rectangle that also carries a public string identifier.
 */
package com.fenvonor.tools.awt.screen;

import java.awt.Rectangle;

class IDData extends Rectangle {

	private static final long serialVersionUID = -3814806002278605091L;

	public String id;

}
