/*
 * Orders EDID objects ascending by a number parsed from the last four characters of their driver
 * ID.
 */
package com.fenvonor.tools.awt.screen.edid;

import java.util.Comparator;

public class EDIDComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    // Null or non-EDID objects, IDs without a backslash and unparsable endings keep -1 and sort
    // first; e.g. an ID ending 0002 against one ending 0000 gives 2, placing the first after.
    int value1 = -1;
    int value2 = -1;
    if (o1 != null && o1 instanceof EDID) {
      String id = ((EDID) o1).getDriverID();
      if (id != null && id.indexOf('\\') != -1) {
        try {
          value1 = Integer.parseInt(id.substring(id.length() - 4));
        } catch (Exception ignore) {}          
      }
    }
    if (o2 != null && o2 instanceof EDID) {
      String id = ((EDID) o2).getDriverID();
      if (id != null && id.indexOf('\\') != -1) {
        try {
          value2 = Integer.parseInt(id.substring(id.length() - 4));
        } catch (Exception ignore) {}          
      }
    }
    return value1 - value2;
  }

}
