/*
 * Keeps one shared, lazily created list of EDID objects read from the registry, plus two tables
 * mapping Plug and Play ID and driver ID to list positions. The constructor and updateListData
 * rebuild all three together, and the lookups then index into the sorted list. createEDIDList
 * walks monitor keys and their instance subkeys that have a Control subkey. For each one it reads
 * the Device Parameters EDID value, tags the parsed EDID with the key names and DRIVER value, and
 * sorts the result with EDIDComparator.
 */
package com.fenvonor.tools.awt.screen.edid;

import com.ice.jni.registry.RegBinaryValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.system.OSVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Lists the EDID blocks stored in the Windows registry under DISPLAY\<monitor>\<instance>\Device
 * Parameters. On other systems nothing is read and getEDIDList returns an empty list.
 */
public class EDIDEnumerator {

  private static final Logger logger = LoggerFactory.getInstance("EDIDEnumerator");

  /**
   * Set on the first getEDIDEnumerator call and reused afterwards.
   */
  private static EDIDEnumerator instance;
  
  private static final String WIN_REG_DISPLAYS = "SYSTEM\\CurrentControlSet\\Enum\\DISPLAY";
  private static final String KEY_DEFAULT_MONITOR = "Default_Monitor";
  private static final String KEY_DEVICE_PARAMETERS = "Device Parameters";
  private static final String VALUE_EDID = "EDID";
  private static final String VALUE_DRIVER = "DRIVER";
  
  /**
   * Positions stored in the two maps refer to this list's sorted order, so the three must be
   * replaced and rebuilt together.
   */
  private ArrayList edidList = new ArrayList();
  private Hashtable pnpIDMap = new Hashtable();
  private Hashtable driverIDMap = new Hashtable();
  
  private EDIDEnumerator() {
    updateListData();
  }
  
  public static EDIDEnumerator getEDIDEnumerator() {
    if (instance == null) {
      instance = new EDIDEnumerator();
    }
    return instance;
  }
  
  /**
   * On non-Windows systems nothing changes, so the list keeps its previous contents.
   */
  public void updateListData() {
    if (OSVersion.isWindows()) {
      createEDIDList();
    }
  }
  
  public Collection getEDIDList() {
    return edidList;
  }
  
  /**
   * Returns the entry at the stored position, or null when the ID was not seen in the last scan.
   */
  public EDID getEDIDFromPnPID(String pnpID) {
    if (pnpIDMap.containsKey(pnpID)) {
      return (EDID) edidList.get(((Integer) pnpIDMap.get(pnpID)).intValue());
    }
    return null;
  }

  public EDID getEDIDFromDriverID(String driverID) {
    if (driverIDMap.containsKey(driverID)) {
      return (EDID) edidList.get(((Integer) driverIDMap.get(driverID)).intValue());
    }
    return null;
  }
  
  private void createEDIDList() {
    // New collections replace the old ones before reading, so an error midway leaves only what was
    // read up to that point.
    edidList = new ArrayList();
    pnpIDMap = new Hashtable();
    driverIDMap = new Hashtable();

    RegistryKey displays = null;
    try {
      // A failure to open the key is logged as no display and leaves displays null, so the walk is
      // skipped.
      displays = Registry.HKEY_LOCAL_MACHINE.openSubKey(WIN_REG_DISPLAYS, 1);
    } catch (RegistryException re) {
      logger.info("No display connected.");
    }
    try {
      if (displays != null) {
        int displaySubKeyCount = displays.getNumberSubkeys();
        for (int i = 0; i < displaySubKeyCount; i++) {
          RegistryKey display = null;
          try {
            display = displays.openSubKey(displays.regEnumKey(i));
            // The Default_Monitor key is skipped by a case-insensitive name match.
            if (display != null && !display.getName().equalsIgnoreCase(KEY_DEFAULT_MONITOR)) {
              if (display.getNumberSubkeys() > 0) {
                int pnpIDCount = display.getNumberSubkeys();
                for (int j = 0; j < pnpIDCount; j++) {
                  RegistryKey pnpID = null;
                  try {
                    pnpID = display.openSubKey(display.regEnumKey(j));
                    // Only instances with a Control subkey are read.
                    if (pnpID != null && hasControlKey(pnpID)) {
                      String driver = null;
                      RegistryKey deviceParameters = null;
                      try {
                        driver = pnpID.getStringValue(VALUE_DRIVER);
                        deviceParameters = pnpID.openSubKey(KEY_DEVICE_PARAMETERS);
                        if (deviceParameters != null) {
                          RegBinaryValue edid = (RegBinaryValue) deviceParameters.getValue(VALUE_EDID);
                          if (edid != null) {
                            // A parse error skips only this instance; other errors reach the outer
                            // catch and end the whole walk.
                            try {
                              EDID value = EDID.createEDID(edid.getByteData());
                              // The VESA monitor ID is the monitor key name and the PnP ID is the
                              // instance key name.
                              value.setVesaMonitorID(display.getName());
                              value.setPnpID(pnpID.getName());
                              value.setDriverID(driver);
                              edidList.add(value);                                                                                          
                            } catch (Exception ex) {
                              logger.error("Error parsing EDID data.", ex);
                            }
                          }
                        }
                      } finally {
                        // Keys are closed from the innermost outward in finally blocks, whether or
                        // not reading succeeded.
                        if (deviceParameters != null) {
                          deviceParameters.closeKeyFinalize();
                        }
                      }
                    }
                  } finally {
                    if (pnpID != null) {
                      pnpID.closeKeyFinalize();
                    }
                  }
                }
              }
            }
          } finally {
            if (display != null) {
              display.closeKeyFinalize();
            }
          }
        }
      }
    } catch (Exception e) {
      logger.error("Error getting display configuration.", e);
    } finally {
      if (displays != null) {
        try {
          displays.closeKeyFinalize();
        } catch (Exception ex) {
          logger.error("Error closing registry key.", ex);
        }
      }
    }
    
    // The maps are filled after sorting so each stored Integer is the entry's final position; a
    // repeated ID keeps the later position.
    if (!edidList.isEmpty()) {
      Collections.sort(edidList, new EDIDComparator());
      for (int i = 0; i < edidList.size(); i++) {
        EDID edid = (EDID) edidList.get(i);
        pnpIDMap.put(edid.getPnpID(), new Integer(i));
        driverIDMap.put(edid.getDriverID(), new Integer(i));
      }
    }
  }
  
  /**
   * Scans subkey names for control, ignoring case; an error is logged and treated as absent.
   */
  private boolean hasControlKey(RegistryKey key) {
    try {
      Enumeration keys = key.keyElements();
      while (keys.hasMoreElements()) {
        if (String.valueOf(keys.nextElement()).equalsIgnoreCase("control")) {
          return true;
        }
      }
    } catch (Exception e) {
      logger.error("Error checkig Control subkey.", e);
    }
    return false;
  }
  
  public static void main(String[] args) {
    // Verbose output is chosen when the first argument, lowercased, trimmed and passed through
    // StringTool.eraseString with a hyphen, equals verbose or v.
    boolean verbose = args != null && args.length > 0 && (StringTool.eraseString(args[0].toLowerCase().trim(), "-").equals("verbose") || StringTool.eraseString(args[0].toLowerCase().trim(), "-").equals("v"));
    Collection c = getEDIDEnumerator().getEDIDList();
    Iterator iterator = c.iterator();
    while (iterator.hasNext()) {
      EDID edid = (EDID) iterator.next();
      if (verbose) {
        System.out.println(edid.toString());
      } else {
        System.out.println(edid.toShortString());    
      }
      // The separator is printed only between entries, never after the last.
      if (iterator.hasNext()) {
        System.out.println("----------------------------------------");
      }
    }
  }
  
  
  
}
