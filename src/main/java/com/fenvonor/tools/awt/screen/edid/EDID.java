/*
 * Decodes a base EDID block from a byte array into typed fields in one sequential pass at
 * construction, then reports them through getters and two text forms. parseEDID reads the stream
 * in the fixed order of the block layout. It hands the video input byte, feature byte, chroma
 * bytes, standard timings and the four descriptor blocks to their own classes, and turns the
 * established timing bits into TimingIdentification entries that are sorted together with the
 * standard timings. The frequency, name, serial and image size getters search the descriptor
 * blocks in order. The three registry identifiers are not part of the data and stay null until
 * their setters are called.
 */
package com.fenvonor.tools.awt.screen.edid;

import com.fenvonor.tools.lang.StringTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class EDID {
  
  /**
   * The array given to the constructor is kept as the same reference, not a copy.
   */
  private byte[] edidData;
  /**
   * The array lengths fix how many bytes each bulk read in parseEDID consumes, so changing one
   * shifts every later field.
   */
  private byte[] headerInformation = new byte[8];
  /**
   * Two bytes holding three packed 5-bit letters, kept in stored order and decoded by
   * getManufacturerID.
   */
  private byte[] manufacturerID = new byte[2];
  /**
   * Product code and serial number are byte-reversed after reading, so their hex strings show the
   * stored little-endian values most significant byte first.
   */
  private byte[] productIDCode = new byte[2];
  private byte[] serialNumber = new byte[4];
  private int weekOfManufacture;
  /**
   * Raw stored byte; the text forms add 1990 to it, the getter does not.
   */
  private int yearOfManufacture;
  private int edidVersionNumber;
  private int edidRevisionNumber;
  private VideoInputDefinition videoInputDefinition;
  private int maximumHorizontalImageSizeCM;
  private int maximumVerticalImageSizeCM;
  private double displayGamma;
  private EDIDFeatures supportedFeatures;
  private ChromaInformation chromaInfo;
  /**
   * Established timings plus the kept standard timings, sorted by TimingIdentificationComparator;
   * toShortString treats the last entry as the maximum resolution.
   */
  private ArrayList supportedVideoModes = new ArrayList();
  /**
   * One byte whose set bits toString only counts.
   */
  private byte[] manufacturersReservedTiming = new byte[1];
  /**
   * Filled with four blocks during construction, numbered 1 to 4.
   */
  private DescriptorBlock[] descriptorBlocks = new DescriptorBlock[4];
  private int extensionEDIDBlocks;
  private int checksum;
  
  /**
   * Set only through the setters, which EDIDEnumerator calls with registry key names and the
   * DRIVER value; the text forms skip each one while it is null.
   */
  private String vesaMonitorID = null;
  private String pnpID = null;
  private String driverID = null; 
  
  /**
   * Parsing happens here, so a returned object is fully populated; a null array fails in the
   * ByteArrayInputStream constructor with NullPointerException.
   */
  public EDID(byte[] data) throws IOException {
    this.edidData = data;
    parseEDID(data);
  }
  
  public static EDID createEDID(byte[] data) throws IOException {
    return new EDID(data);
  }
  
  /**
   * Reverses b in place through a temporary copy, e.g. {1,2,3,4} becomes {4,3,2,1}; an empty array
   * is left as is.
   */
  private void reverseOrder(byte[] b) {
    byte[] tmp = new byte[b.length];
    for (int i = 0; i < tmp.length; i++) {
      tmp[i] = b[b.length - (i + 1)];
    }
    System.arraycopy(tmp, 0, b, 0, b.length);
  }

  /**
   * Consumes the bytes strictly in the block's layout order, so each read depends on every earlier
   * read having taken its exact size. Past the end of data read() returns -1 and bulk reads fill
   * nothing, so short input leaves -1 in int fields and zeros in arrays rather than throwing from
   * these reads.
   */
  private void parseEDID(byte[] data) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    // Header information
    bais.read(headerInformation);
    // Vendor/product information
    bais.read(manufacturerID);
    bais.read(productIDCode);
    reverseOrder(productIDCode);
    bais.read(serialNumber);
    reverseOrder(serialNumber);
    // Single-byte reads give 0 to 255, or -1 at end of data.
    weekOfManufacture = bais.read();
    yearOfManufacture = bais.read();
    edidVersionNumber = bais.read();
    edidRevisionNumber = bais.read();
    
    videoInputDefinition = new VideoInputDefinition(bais.read());
    
    maximumHorizontalImageSizeCM = bais.read();
    maximumVerticalImageSizeCM = bais.read();
    
    // The stored byte is gamma times 100 minus 100, so byte 120 gives 1.2 + 1 = 2.2.
    displayGamma = (bais.read() / 100d) + 1d;
    
    supportedFeatures = new EDIDFeatures(bais.read());
    
    // ChromaInformation reads its own bytes from the shared stream, so it must run here, between
    // the feature byte and the established timings.
    chromaInfo = new ChromaInformation(bais);
    // timingID numbers the established modes in the order their bits are found, starting at 0.
    int timingID = 0;
    byte[] tmp = new byte[1];
    bais.read(tmp);
    // First established-timing byte: bits 7 down to 0 each map to one fixed mode, and a zero byte
    // adds nothing. E.g. 0x21 adds 640x480 at 60 with id 0, then 800x600 at 60 with id 1.
    if ((tmp[0] & 0xff) != 0) {
      if ((tmp[0] & 0x80) == 0x80) {
        supportedVideoModes.add(new TimingIdentification(720, 400, 70, timingID++));
      }
      if ((tmp[0] & 0x40) == 0x40) {
        supportedVideoModes.add(new TimingIdentification(720, 400, 88, timingID++));
      }
      if ((tmp[0] & 0x20) == 0x20) {
        supportedVideoModes.add(new TimingIdentification(640, 480, 60, timingID++));
      }
      if ((tmp[0] & 0x10) == 0x10) {
        supportedVideoModes.add(new TimingIdentification(640, 480, 67, timingID++));
      }
      if ((tmp[0] & 0x08) == 0x08) {
        supportedVideoModes.add(new TimingIdentification(640, 480, 72, timingID++));
      }
      if ((tmp[0] & 0x04) == 0x04) {
        supportedVideoModes.add(new TimingIdentification(640, 480, 75, timingID++));
      }
      if ((tmp[0] & 0x02) == 0x02) {
        supportedVideoModes.add(new TimingIdentification(800, 600, 56, timingID++));
      }
      if ((tmp[0] & 0x01) == 0x01) {
        supportedVideoModes.add(new TimingIdentification(800, 600, 60, timingID++));
      }
    }
    bais.read(tmp);
    // The second byte continues the same numbering, so its first set bit gets the id after the
    // last one from the first byte.
    if ((tmp[0] & 0xff) != 0) {
      if ((tmp[0] & 0x80) == 0x80) {
        supportedVideoModes.add(new TimingIdentification(800, 600, 72, timingID++));
      }
      if ((tmp[0] & 0x40) == 0x40) {
        supportedVideoModes.add(new TimingIdentification(800, 600, 75, timingID++));
      }
      if ((tmp[0] & 0x20) == 0x20) {
        supportedVideoModes.add(new TimingIdentification(832, 624, 75, timingID++));
      }
      if ((tmp[0] & 0x10) == 0x10) {
        supportedVideoModes.add(new TimingIdentification(1024, 768, 87, timingID++));
      }
      if ((tmp[0] & 0x08) == 0x08) {
        supportedVideoModes.add(new TimingIdentification(1024, 768, 60, timingID++));
      }
      if ((tmp[0] & 0x04) == 0x04) {
        supportedVideoModes.add(new TimingIdentification(1024, 768, 70, timingID++));
      }
      if ((tmp[0] & 0x02) == 0x02) {
        supportedVideoModes.add(new TimingIdentification(1024, 768, 75, timingID++));
      }
      if ((tmp[0] & 0x01) == 0x01) {
        supportedVideoModes.add(new TimingIdentification(1280, 1024, 75, timingID++));
      }
    }
    // The third established-timing byte is not mapped to modes.
    bais.read(manufacturersReservedTiming);
    // Eight standard timing entries; each TimingIdentification reads its own bytes even when it is
    // dropped, which keeps the stream aligned for the descriptor blocks. Only entries whose
    // horizontal resolution exceeds 256 are kept.
    for (int i = 0; i < 8; i++) {
      TimingIdentification ti = new TimingIdentification(bais, timingID);
      if (ti.getHorizontalResolution() > 256) {
        supportedVideoModes.add(ti); 
      }
    }
    // Sorting merges established and standard timings into one order that toShortString depends
    // on.
    Collections.sort(supportedVideoModes, new TimingIdentificationComparator());
    
    // Each DescriptorBlock reads its share of the stream and gets a 1-based index.
    for (int i = 0; i < descriptorBlocks.length; i++) {
      descriptorBlocks[i] = new DescriptorBlock(bais, i + 1);
    }
    // The last two bytes are stored as read.
    extensionEDIDBlocks = bais.read();
    checksum = bais.read();
  }
  
  /**
   * Unpacks three 5-bit letters from the two bytes taken as one big-endian value, bits 14-10, 9-5
   * and 4-0, each plus 64 so that 1 becomes A. E.g. 0x04 0x21 gives 1, 1, 1, which is AAA. Null
   * gives null, and any length other than 2 falls back to the hex string.
   */
  private String getManufacturerID(byte[] id) {
    if (id == null) {
      return null;
    }
    if (id.length != 2) {
      return StringTool.byteArraytoHexString(id);
    }
    StringBuffer mid = new StringBuffer();
    mid.append((char) (((id[0] & 0x7c) >> 2) + 64));
    mid.append((char) (((id[0] & 0x03) << 3 | (id[1] & 0xe0) >> 5) + 64));
    mid.append((char) ((id[1] & 0x1f) + 64));
    return mid.toString();
  }
  
  /**
   * Compact summary. The registry identifiers appear only when set, and pnpID is left out. Maximum
   * resolution is the last sorted mode, or unknown when there are none; the frequency ranges come
   * from the descriptor getters and print 0 when no block supplies a value.
   */
  public String toShortString() {
    StringBuffer sb = new StringBuffer();
    sb.append("EDID Version ");
    sb.append(edidVersionNumber);
    sb.append(".");
    sb.append(edidRevisionNumber);
    sb.append("\nManufacturer ID       : ");
    sb.append(getManufacturerID(manufacturerID));
    sb.append("\nProduct ID Code       : 0x");
    sb.append(StringTool.byteArraytoHexString(productIDCode));
    sb.append("\nProduct Serial Number : 0x");
    sb.append(StringTool.byteArraytoHexString(serialNumber));
    
    String name = getMonitorName();
    if (name != null) {
      sb.append("\nMonitor Name          : ");
      sb.append(name.replace('\n', ' ').trim());
    }
    
    String ser = getMonitorSerialNumber();
    if (ser != null) {
      sb.append("\nMonitor Serial Number : ");
      sb.append(ser.replace('\n', ' ').trim());      
    }
    
    if (vesaMonitorID != null) {
      sb.append("\nVESA Monitor ID       : ");
      sb.append(vesaMonitorID);
    }
    
    
    if (driverID != null) {
      sb.append("\nDriver ID             : ");
      sb.append(driverID);
    }
    
    sb.append("\nManufacture Week      : ");
    // Year byte plus 1990, followed by the week byte.
    sb.append(yearOfManufacture + 1990);
    sb.append(" / ");
    sb.append(weekOfManufacture);
    sb.append("\nInput type            : ");
    sb.append(videoInputDefinition.isDigital() ? "Digital" : "Analog");
    sb.append("\nMaximum Image Size    : ");
    // Centimetre fields times 10 give millimetres, e.g. 34 becomes 340.
    sb.append(maximumHorizontalImageSizeCM * 10);
    sb.append(" x ");
    sb.append(maximumVerticalImageSizeCM * 10);
    sb.append(" mm");

    sb.append("\nImage Size            : ");
    // Size taken from the descriptor blocks, 0 when none gives one.
    sb.append(getHorizontalImageSizeMM());
    sb.append(" x ");
    sb.append(getVerticalImageSizeMM());
    sb.append(" mm");

    sb.append("\nDisplay Gamma         : ");
    sb.append(displayGamma);

    sb.append(supportedFeatures.toShortString());

    sb.append("\nMaximum Resolution    : ");
    if (supportedVideoModes.isEmpty()) {
      sb.append("unknown");
    } else {
      TimingIdentification maxTimimg = (TimingIdentification) supportedVideoModes.get(supportedVideoModes.size() - 1);
      sb.append(maxTimimg.toShortString());
    }
    
    sb.append("\nHorizontal Frequency  : ");
    sb.append(getMinimumHorizontalFrequency());
    sb.append(" - ");
    sb.append(getMaximumHorizontalFrequency());
    sb.append(" kHz");
    
    sb.append("\nVertical Frequency    : ");
    sb.append(getMinimumVerticalFrequency());
    sb.append(" - ");
    sb.append(getMaximumVerticalFrequency());
    sb.append(" Hz"); 
    return sb.toString();
  }
  
  /**
   * Full report with the raw hex beside the decoded manufacturer letters, every sorted mode, all
   * four descriptor blocks, the extension count and the checksum as read.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Extended Display Identification Data (EDID) Version ");
    sb.append(edidVersionNumber);
    sb.append(".");
    sb.append(edidRevisionNumber);
    
    sb.append("\n\nManufacturer ID                 : ");
    sb.append("0x");
    sb.append(StringTool.byteArraytoHexString(manufacturerID));
    sb.append(" (");
    sb.append(getManufacturerID(manufacturerID));
    sb.append(")");
    sb.append("\nProduct ID Code                 : ");
    sb.append("0x");
    sb.append(StringTool.byteArraytoHexString(productIDCode));
    sb.append("\nSerial Number                   : ");
    sb.append("0x");
    sb.append(StringTool.byteArraytoHexString(serialNumber));
    if (vesaMonitorID != null) {
      sb.append("\nVESA Monitor ID                 : ");
      sb.append(vesaMonitorID);
    }
    if (pnpID != null) {
      sb.append("\nPlug and Play ID                : ");
      sb.append(pnpID);
    }
    if (driverID != null) {
      sb.append("\nDriver ID                       : ");
      sb.append(driverID);
    }
    sb.append("\nManufacture Week                : ");
    sb.append(yearOfManufacture + 1990);
    sb.append(" / ");
    sb.append(weekOfManufacture);

    sb.append("\n\nMaximum Image Size              : ");
    sb.append(maximumHorizontalImageSizeCM * 10);
    sb.append(" x ");
    sb.append(maximumVerticalImageSizeCM * 10);
    sb.append(" mm");

    sb.append("\nImage Size                      : ");
    sb.append(getHorizontalImageSizeMM());
    sb.append(" x ");
    sb.append(getVerticalImageSizeMM());
    sb.append(" mm");

    sb.append("\nDisplay Gamma                   : ");
    sb.append(displayGamma);
    sb.append("\n\n");

    sb.append(videoInputDefinition);
    sb.append("\n\nSupported Features: ");
    sb.append(supportedFeatures.toString());
    sb.append("\n\n");
    sb.append(chromaInfo);

    if (!supportedVideoModes.isEmpty()) {
      sb.append("\n\nSupported Video Modes: ");
      Iterator iterator = supportedVideoModes.iterator();
      while (iterator.hasNext()) {
        TimingIdentification timing = (TimingIdentification) iterator.next();
        sb.append("\n    ");
        sb.append(timing.toShortString());
      }
    }

    // Counts the set bits of the reserved byte, e.g. 0x05 yields 2; nothing is printed for a zero
    // byte.
    if ((manufacturersReservedTiming[0] & 0xff) != 0) {
      sb.append("\n\nManufacturer's Reserved Timings: ");
      int mrt = 0;
      if ((manufacturersReservedTiming[0] & 0x80) == 0x80) {
        mrt++;
      }
      if ((manufacturersReservedTiming[0] & 0x40) == 0x40) {
        mrt++;
      }
      if ((manufacturersReservedTiming[0] & 0x20) == 0x20) {
        mrt++;
      }
      if ((manufacturersReservedTiming[0] & 0x10) == 0x10) {
        mrt++;
      }
      if ((manufacturersReservedTiming[0] & 0x08) == 0x08) {
        mrt++;
      }
      if ((manufacturersReservedTiming[0] & 0x04) == 0x04) {
        mrt++;
      }
      if ((manufacturersReservedTiming[0] & 0x02) == 0x02) {
        mrt++;
      }
      if ((manufacturersReservedTiming[0] & 0x01) == 0x01) {
        mrt++;
      }
      sb.append(mrt);
    }

    // Depends on all four blocks having been created, which the constructor ensures.
    for (int i = 0; i < descriptorBlocks.length; i++) {
      sb.append("\n\n");
      sb.append(descriptorBlocks[i].toString());
    }

    sb.append("\nExtension EDID Block(s): ");
    sb.append(extensionEDIDBlocks);
    sb.append("\nChecksum: ");
    sb.append(checksum);
    
    return sb.toString();    
  }

  public byte[] getEdidData() {
    return edidData;
  }

  /**
   * Returns the internal array, so changes by the caller alter this object.
   */
  public byte[] getHeaderInformation() {
    return headerInformation;
  }

  public String getManufacturerID() {
    return getManufacturerID(manufacturerID);
  }

  /**
   * Hex of the byte-reversed product code, most significant byte first.
   */
  public String getProductIDCode() {
    return StringTool.byteArraytoHexString(productIDCode);
  }

  public String getSerialNumber() {
    return StringTool.byteArraytoHexString(serialNumber);
  }

  public int getWeekOfManufacture() {
    return weekOfManufacture;
  }

  /**
   * Raw byte without the 1990 offset the text forms add.
   */
  public int getYearOfManufacture() {
    return yearOfManufacture;
  }

  public int getEdidVersionNumber() {
    return edidVersionNumber;
  }

  public int getEdidRevisionNumber() {
    return edidRevisionNumber;
  }

  public VideoInputDefinition getVideoInputDefinition() {
    return videoInputDefinition;
  }

  public int getMaximumHorizontalImageSizeCM() {
    return maximumHorizontalImageSizeCM;
  }

  public int getMaximumVerticalImageSizeCM() {
    return maximumVerticalImageSizeCM;
  }

  public double getDisplayGamma() {
    return displayGamma;
  }

  public EDIDFeatures getSupportedFeatures() {
    return supportedFeatures;
  }

  public ChromaInformation getChromaInfo() {
    return chromaInfo;
  }

  /**
   * Returns the live sorted list, so callers see and can change the internal order.
   */
  public Collection getSupportedVideoModes() {
    return supportedVideoModes;
  }

  public byte[] getManufacturersReservedTiming() {
    return manufacturersReservedTiming;
  }

  public DescriptorBlock[] getDescriptorBlocks() {
    return descriptorBlocks;
  }

  public int getExtensionEDIDBlocks() {
    return extensionEDIDBlocks;
  }

  public int getChecksum() {
    return checksum;
  }
  
  /**
   * First non-null name among the descriptor blocks, with line breaks turned into spaces and the
   * ends trimmed; null when no block has one.
   */
  public String getMonitorName() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      String name = descriptorBlocks[i].getMonitorName();
      if (name != null) {
        return name.replace('\n', ' ').trim();
      }
    }
    return null;
  }

  /**
   * Same first-match search as getMonitorName, applied to the serial number.
   */
  public String getMonitorSerialNumber() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      String id = descriptorBlocks[i].getMonitorSerialNumber();
      if (id != null) {
        return id.replace('\n', ' ').trim();
      }
    }
    return null;
  }

  /**
   * Returns the first non-zero value in block order, so a later block never overrides an earlier
   * one, and 0 means no block supplied it; the numeric getters below follow the same rule.
   */
  public int getMinimumHorizontalFrequency() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      int id = descriptorBlocks[i].getMinHFreq();
      if (id != 0) {
        return id;
      }
    }
    return 0;
  }
  
  public int getMinimumVerticalFrequency() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      int id = descriptorBlocks[i].getMinVFreq();
      if (id != 0) {
        return id;
      }
    }
    return 0;
  }

  public int getMaximumHorizontalFrequency() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      int id = descriptorBlocks[i].getMaxHFreq();
      if (id != 0) {
        return id;
      }
    }
    return 0;
  }  

  public int getMaximumVerticalFrequency() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      int id = descriptorBlocks[i].getMaxVFreq();
      if (id != 0) {
        return id;
      }
    }
    return 0;
  }
  
  public int getMaximumPixelClockFrequency() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      int id = descriptorBlocks[i].getMaximumPixelClock();
      if (id != 0) {
        return id;
      }
    }
    return 0;
  }
  
  /**
   * Unlike the centimetre fields from the basic parameters, this comes from the descriptor blocks.
   */
  public int getHorizontalImageSizeMM() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      int id = descriptorBlocks[i].getHorizontalImageSizeMM();
      if (id != 0) {
        return id;
      }
    }
    return 0;
  }
  
  public int getVerticalImageSizeMM() {
    for (int i = 0; i < descriptorBlocks.length; i++) {
      int id = descriptorBlocks[i].getVerticalImageSizeMM();
      if (id != 0) {
        return id;
      }
    }
    return 0;
  }

  public String getVesaMonitorID() {
    return vesaMonitorID;
  }

  /**
   * EDIDEnumerator passes the monitor key name here.
   */
  public void setVesaMonitorID(String vesaMonitorID) {
    this.vesaMonitorID = vesaMonitorID;
  }

  public String getPnpID() {
    return pnpID;
  }

  public void setPnpID(String pnpID) {
    this.pnpID = pnpID;
  }

  public String getDriverID() {
    return driverID;
  }

  public void setDriverID(String driverID) {
    this.driverID = driverID;
  }

}
