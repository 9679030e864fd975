package com.fenvonor.tools.control.license.platform.linux;

import com.fenvonor.tools.control.license.platform.Fingerprint;
import com.fenvonor.tools.control.license.platform.MACAddress;
import com.fenvonor.tools.control.license.util.LicenseException;
import com.fenvonor.tools.control.license.util.StringMagic;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.lang.process.VisusProcess;

import java.io.File;

/**
 * Builds the Linux fingerprint; it inherits getMACAddressHWID for the network adapter group.
 */
public class HWID extends MACAddress{
  private static final String[] hwinfoPaths = { "/usr/sbin/hwinfo", "/usr/share/hwinfo" };
  private static final String[] lshalPaths = { "/usr/bin/lshal" };
  private static final String[] lspciPaths = { "/sbin/lspci" };
  private static final String[] dmidecodePaths = { "/usr/sbin/dmidecode" };
  
  /**
   * Any Throwable, errors included, is rethrown as LicenseException with the same message.
   */
  public static Fingerprint getFingerprint() throws LicenseException {
    Fingerprint fingerprint = null;

    try {
      fingerprint = getLinuxFingerprint();
    } catch (Throwable t) {
      throw new LicenseException(t.getMessage(), t);
    }

    return fingerprint;
  }

    
  /**
   * Tool order matters: hwinfo supplies BIOS, CPU and VM flag, otherwise lshal supplies BIOS and
   * VM flag; dmidecode fills any BIOS or CPU still null, and /proc/cpuinfo is the last CPU source.
   */
  private static Fingerprint getLinuxFingerprint() throws Exception {
	 /* Get the MAC address first */
	  String MAC = getMACAddressHWID();
	  
	  String BIOS = null;
	  String CPU = null;
	  boolean isVirtualMachine = false;
	  
	  /* Now get the availabel platform specific methods */
	  File hwinfo = checkFileLocations(hwinfoPaths);
	  if (hwinfo == null) {
	      hwinfo = whereis("hwinfo");
	    }
	    File lshal = checkFileLocations(lshalPaths);
	    if (lshal == null) {
	      lshal = whereis("lshal");
	    }
	    File lspci = checkFileLocations(lspciPaths);
	    if (lspci == null) {
	      lspci = whereis("lspci");
	    }
	    File dmidecode = checkFileLocations(dmidecodePaths);
	    if (dmidecode == null) {
	      dmidecode = whereis("dmidecode");
	    }
	    /* First try to get the BIOS from the hwinfo tool */
	    if (hwinfo != null) {
	      BIOS = _hwinfo_bios(hwinfo);
	      CPU = _hwinfo_cpu(hwinfo);
	      isVirtualMachine = _hwinfo_vmware(hwinfo);
	    } else if (lshal != null) {
	      /*
	       * If we were unable to get the BIOS info from the hwinfo tool, try to get
	       * it from the lshal tool
	       */
	      BIOS = _lshal_bios(lshal);
	      // This branch never reads a CPU value, so the CPU comes from dmidecode or /proc/cpuinfo.
	      isVirtualMachine = _lsx_vmware(lshal);
	    }
	    /*
	     * We were not able so far to get the information from the hwinfo or the
	     * lshal tool. Try dmidecode.
	     */
	    if (BIOS == null && dmidecode != null) {
	      BIOS = _dmidecode_bios(dmidecode);
	    }
	    if (CPU == null && dmidecode != null) {
	      CPU = _dmidecode_cpu(dmidecode);
	    }
	    /*
	     * We were not able so far to get the information from the hwinfo, lshal
	     * nor dmidecode tool. Try the proc-filesystem for CPU information.
	     */
	    if (CPU == null) {
	      CPU = _cat_cpuinfo();
	    }

	    /*
	     * Check again, if this is a vmware and if we did not get something we try
	     * it with the LSPCI tool.
	     */
	    if (!isVirtualMachine && lspci != null) {
	      // The VM flag only ever moves from false to true; once any tool reports vmware, later
	      // checks are skipped.
	      isVirtualMachine = _lsx_vmware(lspci);
	    }
	    /*
	     * If we haven't figured it out yet, try the dmidecode tool.
	     */
	    if (!isVirtualMachine && dmidecode != null) {
	      isVirtualMachine = _dmidecode_vmware(dmidecode);
	    }

	    /* Finally: create the CPU fingerprint */
	    if (CPU != null) {
	      // Upper-casing first means a change in the case of the tool output does not change the
	      // fingerprint.
	      CPU = StringMagic.toHexValues(CPU.toUpperCase());
	      CPU = StringMagic.doMagic(CPU);
	    } else {
	      CPU = StringMagic.doMagic("000000000000");
	    }

	    /* Finally: create the BIOS fingerprint */
	    if (BIOS != null) {
	      BIOS = StringMagic.toHexValues(BIOS.toUpperCase());
	      // Only the BIOS group gets the VM flag, which matches Fingerprint reading its VM marker
	      // from the BIOS group.
	      BIOS = StringMagic.doMagic(BIOS, isVirtualMachine);
	    } else {
	      BIOS = StringMagic.doMagic("000000000000", isVirtualMachine);
	    }
	    
	    /* build HWID */
	    Fingerprint fingerprint = new Fingerprint(MAC + "-" + BIOS + "-" + CPU);
	    
	    return fingerprint;
  }
  
  /**
   * Returns the first trimmed path that exists; null for a null array or when none exists.
   */
  public static File checkFileLocations(String[] paths) {
	  if(paths == null)
		  return null;
	  
    for (int i = 0; i < paths.length; i++) {
      File file = new File(paths[i].trim());

      if (file.exists()) {
        return file;
      }
    }

    return null;
  }

  public static File whereis(String progName) {
    try {
      VisusProcess proc = new VisusProcess("whereis", "-b -f " + progName);

      proc.start();
      proc.joinProcess();

      String[] locations = proc.getProcessOutput(0);

      if (locations != null) {
        /* The line we are looking for is something like */
        /* lshal: /usr/sbin/lshal */
        /* And we are only interested in the location */
        /* which must be on the same line. */
        for (int i = 0; i < locations.length; i++) {
          String line = locations[i];

          // The first line containing '/' is used; its "name:" token does not exist as a file, so
          // the first existing path token is returned.
          if (line != null && line.indexOf('/') >= 0) { // assumption: if there is
            // a location there is
            // '/' char in the line
            String[] parts = StringTool.createStringArray(line, " ");

            return checkFileLocations(parts);
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return null;
  }

  private static String _hwinfo_bios(File hwinfo) {
    String BIOS = null;

    try {
      VisusProcess proc = new VisusProcess(hwinfo.getAbsolutePath(), "--bios");

      proc.start();
      proc.joinProcess();

      String[] biosInfo = proc.getProcessOutput(0);

      if (biosInfo != null) {
        /* The line we are looking for is something like */
        /* Unique ID: ***** */
        /* And we are only interested in the Unique ID */
        for (int i = 0; i < biosInfo.length; i++) {
          String line = biosInfo[i];

          // The match is case-insensitive and the first matching line wins.
          if ((line != null) && (line.toLowerCase().indexOf("unique id:") >= 0)) {
            String[] parts = StringTool.createStringArray(line, ":");

            BIOS = parts[1].trim();

            break;
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return BIOS;
  }

  /**
   * Same parsing as _hwinfo_bios, applied to the --cpu output.
   */
  private static String _hwinfo_cpu(File hwinfo) {
    String CPU = null;

    try {
      VisusProcess proc = new VisusProcess(hwinfo.getAbsolutePath(), "--cpu");

      proc.start();
      proc.joinProcess();

      String[] biosInfo = proc.getProcessOutput(0);

      if (biosInfo != null) {
        /* The line we are looking for is something like */
        /* Unique ID: ***** */
        /* And we are only interested in the Unique ID */
        for (int i = 0; i < biosInfo.length; i++) {
          String line = biosInfo[i];

          if ((line != null) && (line.toLowerCase().indexOf("unique id:") >= 0)) {
            String[] parts = StringTool.createStringArray(line, ":");

            CPU = parts[1].trim();

            break;
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return CPU;
  }

  /**
   * Any line mentioning "vmware" anywhere, in any case, marks a virtual machine; every failure
   * yields false.
   */
  private static boolean _hwinfo_vmware(File hwinfo) {
    try {
      VisusProcess proc = new VisusProcess(hwinfo.getAbsolutePath(), "--sys");

      proc.start();
      proc.joinProcess();

      String[] biosInfo = proc.getProcessOutput(0);

      if (biosInfo != null) {
        for (int i = 0; i < biosInfo.length; i++) {
          String line = biosInfo[i];

          /*
           * If the line (somewhere in the line) contains a "vmware" string, we
           * return "TRUE"
           */
          if ((line != null) && (line.toLowerCase().indexOf("vmware") >= 0)) {
            return true;
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return false;
  }

  private static String _lshal_bios(File lshal) {
    String BIOS = null;

    try {
      VisusProcess proc = new VisusProcess(lshal.getAbsolutePath(), "");

      proc.start();
      proc.joinProcess();

      String[] biosInfo = proc.getProcessOutput(0);

      if (biosInfo != null) {
        /* The line we are looking for is something like */
        /* Platform.smbios.system.uuid = 'xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx' (string) */
        /* And we are only interested in the UUID */
        for (int i = 0; i < biosInfo.length; i++) {
          String line = biosInfo[i];

          if ((line != null) && (line.toLowerCase().indexOf("smbios.system.uuid") >= 0)) {
            String[] parts = StringTool.createStringArray(line, "=");

            BIOS = parts[1].trim();
            // The quotes and the "(string)" type suffix are stripped so that only the UUID
            // remains.
            BIOS = StringTool.replaceString(BIOS, "'", "");
            BIOS = StringTool.replaceString(BIOS, "(string)", "");
            BIOS = BIOS.trim();

            return BIOS;
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return BIOS;
  }

  /**
   * Used for both lshal and lspci: run without arguments, and any line mentioning "vmware" counts.
   */
  private static boolean _lsx_vmware(File tool) {
    try {
      VisusProcess proc = new VisusProcess(tool.getAbsolutePath(), "");

      proc.start();
      proc.joinProcess();

      String[] biosInfo = proc.getProcessOutput(0);

      if (biosInfo != null) {
        for (int i = 0; i < biosInfo.length; i++) {
          String line = biosInfo[i];

          /*
           * If the line (somewhere in the line) contains a "vmware" string, we
           * return "TRUE"
           */
          if ((line != null) && (line.toLowerCase().indexOf("vmware") >= 0)) {
            return true;
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return false;
  }

  private static String _cat_cpuinfo() {
    String CPU = "";

    String _vendor = null;
    String _family = null;
    String _model = null;
    String _stepping = null;
    String _speed = null;
    String _cache = null;

    try {
      VisusProcess proc = new VisusProcess("cat", "/proc/cpuinfo");

      proc.start();
      proc.joinProcess();

      String[] biosInfo = proc.getProcessOutput(0);

      if (biosInfo != null) {
        for (int i = 0; i < biosInfo.length; i++) {
          String line = biosInfo[i];

          if (line != null) {
            // Each field is set only once, so only the first processor block counts; matching is
            // by substring, so "vendor" also hits "vendor_id" and "family" hits "cpu family".
            if ((_vendor == null) && (line.toLowerCase().indexOf("vendor") >= 0)) {
              String[] parts = StringTool.createStringArray(line, ":");

              _vendor = parts[1].trim();
            }

            if ((_family == null) && (line.toLowerCase().indexOf("family") >= 0)) {
              String[] parts = StringTool.createStringArray(line, ":");

              _family = parts[1].trim();
            }

            // "model" also matches the "model name" line; whichever of the two comes first is
            // kept.
            if ((_model == null) && (line.toLowerCase().indexOf("model") >= 0)) {
              String[] parts = StringTool.createStringArray(line, ":");

              _model = parts[1].trim();
            }

            if ((_stepping == null) && (line.toLowerCase().indexOf("stepping") >= 0)) {
              String[] parts = StringTool.createStringArray(line, ":");

              _stepping = parts[1].trim();
            }

            if ((_speed == null) && (line.toLowerCase().indexOf("mhz") >= 0)) {
              String[] parts = StringTool.createStringArray(line, ":");

              _speed = parts[1].trim();
            }

            if ((_cache == null) && (line.toLowerCase().indexOf("cache") >= 0)) {
              String[] parts = StringTool.createStringArray(line, ":");

              _cache = parts[1].trim();
            }
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    /*
     * At this point, we got information from the /proc-filesystem for the CPU
     * of the machine.
     */
    if (_vendor != null) {
      CPU += _vendor;
    }

    if (_family != null) {
      CPU += _family;
    }

    if (_model != null) {
      CPU += _model;
    }

    if (_stepping != null) {
      CPU += _stepping;
    }

    if (_speed != null) {
      CPU += _speed;
    }

    if (_cache != null) {
      CPU += _cache;
    }

    // An empty result becomes null so the caller falls back to the fixed zero string.
    return (CPU.length() == 0 ? null : CPU);
  }

  private static String _dmidecode_bios(File dmidecode) {
    String BIOS = null;

    try {
      VisusProcess proc = new VisusProcess(dmidecode.getAbsolutePath(), "");

      proc.start();
      proc.joinProcess();

      String[] biosInfo = proc.getProcessOutput(0);

      if (biosInfo != null) {
        /* The line we are looking for is something like */
        /* Handle 0x0000, DMI type 2, 8 bytes */
        /* Base Board Information */
        /* Serial number: ********* */
        /* And we are only interested in the serial number */
        for (int i = 0; i < biosInfo.length; i++) {
          String line = biosInfo[i];

          // Only the base board block is searched, up to the next "handle" line; the serial is
          // lower-cased and all spaces are removed.
          if ((line != null) && (line.toLowerCase().indexOf("base board information") >= 0)) {
            /*
             * Here it starts, the base board information block. Lets try to
             * find the line with the serial number. We are done, as soon, as
             * we reach the next handle.
             */
            while (++i < biosInfo.length && biosInfo[i].toLowerCase().indexOf("handle") < 0) {
              line = biosInfo[i].toLowerCase().trim();

              if (line.startsWith("serial number:")) {
                BIOS = StringTool.replaceString(line, "serial number:", "");
                BIOS = StringTool.replaceString(BIOS, " ", "");
                break;
              }
            }

            break;
          }
        }

        /* If this serial number is missing or not usable, we try to move on. */
        if (BIOS != null && !isValidInformation(BIOS)) {
          BIOS = null;
        }

        /**
         * If we were still not able to get the serial number, we go with the
         * serial number or the "oem information" found in the chassis
         * information.
         */
        if (BIOS == null) {
          // Chassis fallback: a valid serial number or a valid OEM information value ends the
          // search; invalid ones are reset to null and scanning continues within the block.
          for (int i = 0; i < biosInfo.length; i++) {
            String line = biosInfo[i];

            if ((line != null) && (line.toLowerCase().indexOf("chassis information") >= 0)) {
              /*
               * Here it starts, the chassis information block. Lets try
               * to find the line with the serial number. We are done, as
               * soon, as we reach the next handle.
               */
              while (++i < biosInfo.length && biosInfo[i].toLowerCase().indexOf("handle") < 0) {
                line = biosInfo[i].toLowerCase().trim();

                if (line.startsWith("serial number:")) {
                  BIOS = StringTool.replaceString(line, "serial number:", "");
                  BIOS = StringTool.replaceString(BIOS, " ", "");

                  if (isValidInformation(BIOS)) {
                    break;
                  }

                  /*
                   * If this information is not ok, we are going to
                   * ignore it and try to find some more information.
                   */
                  BIOS = null;
                }

                if (line.startsWith("oem information:")) {
                  BIOS = StringTool.replaceString(line, "oem information:", "");
                  BIOS = StringTool.replaceString(BIOS, " ", "");

                  if (isValidInformation(BIOS)) {
                    break;
                  }

                  /*
                   * If this information is not ok, we are going to
                   * ignore it and try to find some more information.
                   */
                  BIOS = null;
                }
              }

              break;
            }
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return BIOS;
  }

  private static String _dmidecode_cpu(File dmidecode) {
    String CPU = null;

    try {
      VisusProcess proc = new VisusProcess(dmidecode.getAbsolutePath(), "");

      proc.start();
      proc.joinProcess();

      String[] cpuInfo = proc.getProcessOutput(0);

      if (cpuInfo != null) {
        /* The line we are looking for is something like */
        /* Handle 0x0004, DMI type 4, 32 bytes */
        /* Processor Information */
        /* ... */
        /* ID: ****** */
        /* And we are only interested in the Unique ID */
        for (int i = 0; i < cpuInfo.length; i++) {
          String line = cpuInfo[i];

          // The CPU == null guard means later processor blocks are searched only while no valid ID
          // has been found, so with several sockets the first valid ID wins.
          if ((line != null) && (CPU == null) && (line.toLowerCase().indexOf("processor information") >= 0)) {
            /*
             * Here it starts, the processor information block. Lets try to
             * find the line with the ID. We are done, as soon, as we reach
             * the next handle or the first ID line.
             */
            while (++i < cpuInfo.length && cpuInfo[i].toLowerCase().indexOf("handle") < 0) {
              line = cpuInfo[i].toLowerCase().trim();

              if (line.startsWith("id:")) {
                CPU = StringTool.replaceString(line, "id:", "");
                CPU = StringTool.replaceString(CPU, " ", "");

                // An unusable ID becomes null so the caller falls back to /proc/cpuinfo.
                if (!isValidInformation(CPU)) {
                  CPU = null;
                }

                break;
              }
            }
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return CPU;
  }

  private static boolean _dmidecode_vmware(File dmidecode) {
    try {
      VisusProcess proc = new VisusProcess(dmidecode.getAbsolutePath(), "");

      proc.start();
      proc.joinProcess();

      String[] biosInfo = proc.getProcessOutput(0);

      if (biosInfo != null) {
        for (int i = 0; i < biosInfo.length; i++) {
          String line = biosInfo[i];

          /*
           * If the line (somewhere in the line) contains a "vmware" string, we
           * return "TRUE"
           */
          if ((line != null) && (line.toLowerCase().indexOf("vmware") >= 0)) {
            return true;
          }
        }
      }
    } catch (Throwable t) {
      // we are going to ignore this error on purpose!
    }

    return false;
  }

  /**
   * Rejects values that are all '0' characters or empty, and "none", "unknown" or "not available"
   * (its spaces removed, as every caller does) in any case; e.g. "0000" is rejected, "0A00" is
   * accepted.
   */
  private static boolean isValidInformation(String data) {
    if ((StringTool.replaceString(data, "0", "").length() == 0) || data.equalsIgnoreCase("none") || data.equalsIgnoreCase("unknown")
        || data.equalsIgnoreCase("notavailable")) {
      return false;
    }

    return true;
  }
}
