package com.fenvonor.tools.number;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

/**
 * 
 * <pre>
 * ByteNumberConverter is a class to convert values from and to Bytes.
 * The usage for that converter is that values as
 * 15 KB can be converted to 15360 Bytes
 * or more vice verse 15360 Bytes can be converted to 15 KB
 * and have a nice formated output of that values.
 * </pre>
 * 
 */
public class ByteNumberConverter {


	/**
	 * the number of bytes as long
	 */
	private long bytes;

	/**
	 * 1k as a double
	 */
	private static final double DK = 1024.0;
	/**
	 * 1m as a double
	 */
	private static final double DM = DK * DK;
	/**
	 * 1g as a double
	 */
	private static final double DG = DM * DK;
	/**
	 * 1t as a double
	 */
	private static final double DT = DG * DK;


	/**
	 * format used for formating bytes; DecimalFormat is not thread-safe, so every use holds the
	 * class lock
	 */
	private static final DecimalFormat byteFormat = new DecimalFormat("#,##0.#", new DecimalFormatSymbols());


	/**
	 * This constructor takes the bytes.
	 * 
	 * @param bytes
	 *            number of bytes
	 */
	public ByteNumberConverter(long bytes) {
		this.bytes = bytes;
	}



	/**
	 * <pre>
	 * This constructor is the main constructor for that class.
	 * It takes a string as parameter which will be parsed to
	 * a long value of bytes.
	 * The string as parameter can have the format
	 * 12345 Bytes
	 * or 
	 * 123.45 KB
	 * or
	 * and more
	 * 1.234,5 GB
	 * or
	 * 1,234.5 TB
	 * </pre>
	 * 
	 * Floating point calculations are used to avoid the over flow error for large values.
	 * Because of the conversion from floating point back to integer, the least significant digits
	 * of the equivalent Bytes value may be different from the original one.
	 * 
	 * The string must at least contain one digit.
	 * 
	 * @param anDimension
	 *            string that has to be converted to a byte value
	 * @param useFormatPattern
	 *            parsing the value according to the locale specific format pattern.
	 * @throws NumberFormatException
	 *             if  anDimension == null
	 *                anDimension.length() == 0
	 *                anDimension doesn't hold a valid byte number     
	 */
	public ByteNumberConverter(String anDimension, boolean useFormatPattern) throws NumberFormatException{

		if(anDimension == null || anDimension.length() == 0)
			throw new NumberFormatException("Exception in ByteNumberConverter contructor: check argument "+
					anDimension);

		String strValue = "";
		String strDim = "";
		//get the locale for number format parsing
		DecimalFormatSymbols DFS = new DecimalFormatSymbols();

		//split the string 
		for (int i = 0; i < anDimension.length(); i++) {
			char c = anDimension.charAt(i);
			// Every character that is not a digit or an accepted separator goes into the unit
			// text, including spaces and the minus sign. So "1 2 KB" reads as 12 KB, and the sign
			// never reaches the number parsers.
			if (Character.isDigit(c))
				strValue += c;
			else if (c == DFS.getDecimalSeparator())
				if(useFormatPattern)
					strValue += c;
				else
					strValue += ".";
			else if(c == DFS.getGroupingSeparator() && useFormatPattern)
				strValue += c;
			else if (c == '.' && !useFormatPattern)
				strValue += c;
			else
				strDim += c;
		}

		// Upper-casing makes units case-insensitive, so "kb", "Kb" and "KB" are read alike. Unit
		// text holding none of BYTES, K, M, G or T counts as bytes.
		strDim = strDim.toUpperCase();
		// The casts below truncate toward zero and saturate at Long.MAX_VALUE for huge values. So
		// "0.0001 KB" becomes 0 bytes and "1.5 Bytes" becomes 1.
		double v = 0;

		if(useFormatPattern) //format pattern
			try {
				// DecimalFormat.parse may stop before the end of the text and ignore the rest. It
				// throws ParseException, rethrown as NumberFormatException, when no number starts
				// the text, e.g. when no digit was found.
				synchronized (ByteNumberConverter.class) {
					v = byteFormat.parse(strValue).doubleValue();
				}
			} catch (ParseException pe) {
				throw new NumberFormatException(pe.toString());
			}
		else{//parse as regulare double
			// An input with no digits leaves strValue empty, which Double.parseDouble rejects with
			// NumberFormatException. Both '.' and the locale decimal separator are mapped to '.',
			// so a string holding two of them also fails here.
			v = Double.parseDouble(strValue);
		}

		// BYTES must be tested before the single letters, since "BYTES" contains a T and would
		// otherwise be read as terabytes. Each later test matches its letter anywhere in the unit
		// text, so the first of K, M, G, T found in that order wins.
		if (strDim.indexOf("BYTES") >= 0)   // bytes
			this.bytes = (long) v;
		else if (strDim.indexOf("K") >= 0)  // kilo
			this.bytes = (long) (v * DK);
		else if (strDim.indexOf("M") >= 0)  // mega
			this.bytes = (long) (v * DM);
		else if (strDim.indexOf("G") >= 0)  // giga
			this.bytes = (long) (v * DG);
		else if (strDim.indexOf("T") >= 0)  // tera
			this.bytes = (long) (v * DT);
		else
			this.bytes = (long) v; //assume bytes

		// The sign is applied after scaling, and only when the very first character is '-'; a
		// minus after leading spaces is ignored. Example: "-1.5 KB" gives 1.5 * 1024 = 1536, then
		// -1536.
		if (anDimension.charAt(0) == '-')
			this.bytes *= -1;
	}




	/**
	 * Wrapper for {@link #ByteNumberConverter(String, boolean)}
	 * with useFormatPattern set to false.
	 * 
	 * ie default parsing is done
	 * 
	 * @param anDimension
	 * @throws NumberFormatException
	 */
	public ByteNumberConverter(String anDimension) throws NumberFormatException{

		// Default parsing always takes '.' as the decimal point and also reads the locale decimal
		// separator as one. A locale grouping separator falls into the unit text, so in an English
		// locale "1,234 KB" still reads as 1234 KB.
		this(anDimension,false);
	}



	/**
	 * 
	 * @return	Returns the attribute bytes of that class as long
	 */
	public long getBytes() {
		return bytes;
	}



	/**
	 * The static version of {@link #getBytes}
	 * 
	 * @param dimension the String to be converted in the form
	 * 				mmmm.n UNIT
	 * 				where UNIT is Bytes, KB, MB, GB, TB
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return the number of bytes
	 */
	public static long getBytes(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getBytes();

	}



	/**
	 * @return returns the number of KB.
	 */
	public long getKiloBytes() {

		return getKiloBytes(this.bytes);

	}


	/* ----------------------- Static Methods of KiloBytes ----------------------- */


	/**
	 * The static version of {@link #getKiloBytes}
	 * 
	 * @param dimension the String to be converted in the form
	 * 				mmmm.n UNIT
	 * 				where UNIT is Bytes, KB, MB, GB, TB
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return returns the number of KB as long.
	 */
	public static long getKiloBytes(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getKiloBytes();

	}



	/**
	 * The static version of {@link #getKiloBytes}
	 * 
	 * @param byteCount the amount of bytes to be converted in KB.
	 * @return	Returns the KB.
	 */
	public static long getKiloBytes(long byteCount) throws NumberFormatException{

		// The arithmetic shift rounds toward negative infinity, unlike division: 1536 >> 10 is 1,
		// but -1536 >> 10 is -2 and -1 >> 10 is -1.
		return byteCount >> 10;

	}



	/**
	 * 
	 * @return	Returns the MB
	 */
	public long getMegaBytes() {

		return getMegaBytes(this.bytes);

	}



	/* ----------------------- Static Methods of MegaBytes ----------------------- */


	/**
	 * The static version of {@link #getMegaBytes}
	 * 
	 * @param dimension the String to be converted in the form
	 * 				mmmm.n UNIT
	 * 				where UNIT is Bytes, KB, MB, GB, TB
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return returns the number of MB as long.
	 */
	public static long getMegaBytes(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getMegaBytes();

	}



	/**
	 * The static version of {@link #getMegaBytes}
	 * 
	 * @param byteCount the amount of bytes to be converted in MB.
	 * @return Returns the MB.
	 */
	public static long getMegaBytes(long byteCount) throws NumberFormatException{

		// Same floor rounding as for KB: -1 byte gives -1 MB.
		return byteCount >> 20;

	}



	/**
	 * 
	 * @return	Returns the GB
	 */
	public long getGigaBytes() {

		return getGigaBytes(this.bytes);

	}



	/* ----------------------- Static Methods for GigaBytes ----------------------- */


	/**
	 * The static version of {@link #getGigaBytes}
	 * 
	 * @param dimension the String to be converted in the form
	 * 				mmmm.n UNIT
	 * 				where UNIT is Bytes, KB, MB, GB, TB
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return returns the number of GB as long.
	 */
	public static long getGigaBytes(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getGigaBytes();

	}



	/**
	 * The static version of {@link #getGigaBytes}
	 * 
	 * @param byteCount the amount of bytes to be converted in GB.
	 * @return Returns the GB.
	 */
	public static long getGigaBytes(long byteCount) throws NumberFormatException{

		return byteCount >> 30;

	}



	/**
	 * 
	 * @return	Returns the TB
	 */
	public long getTeraBytes() {

		return getTeraBytes(this.bytes);

	}



	/* ----------------------- Static Methods for TeraBytes ----------------------- */


	/**
	 * The static version of {@link #getTeraBytes}
	 * 
	 * @param dimension the String to be converted in the form
	 * 				mmmm.n UNIT
	 * 				where UNIT is Bytes, KB, MB, GB, TB
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return Returns the number of TB as long.
	 */
	public static long getTeraBytes(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getTeraBytes();

	}



	/**
	 * The static version of {@link #getTeraBytes}
	 * 
	 * @param byteCount the amount of bytes to be converted in TB.
	 * @return Returns the TB.
	 */
	public static long getTeraBytes(long byteCount) throws NumberFormatException{

		return byteCount >> 40;

	}



	/**
	 * 
	 * @return	Returns the KB as a double.
	 */
	public double getKiloBytesAsDouble() {

		return getKiloBytesAsDouble(bytes);

	}



	/**
	 * The static version of {@link #getKiloBytesAsDouble}
	 * 
	 * @param dimension the String to be converted in the form 
	 * 				mmmm.n UNIT
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return	Returns the KB as double.
	 */
	public static double getKiloBytesAsDouble(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getKiloBytesAsDouble();

	}



	/**
	 * The static version of {@link #getKiloBytesAsDouble}
	 * 
	 * @param byteCount the number of bytes to convert
	 * @return	Returns the KB as double.
	 */
	public static double getKiloBytesAsDouble(long byteCount) throws NumberFormatException{

		// Division in double keeps the fraction: 1536 bytes gives 1.5. Longs above 2^53 lose their
		// lowest bits in the conversion.
		return byteCount / DK;

	}



	/**
	 * 
	 * @return	Returns the MB as double.
	 */
	public double getMegaBytesAsDouble() {

		return getMegaBytesAsDouble(bytes);

	}



	/**
	 * The static version of {@link #getMegaBytesAsDouble}
	 * 
	 * @param dimension the String to be converted in the form 
	 * 				mmmm.n UNIT
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return	Returns the MB as double.
	 */
	public static double getMegaBytesAsDouble(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getMegaBytesAsDouble();

	}



	/**
	 * The static version of {@link #getMegaBytesAsDouble}
	 * 
	 * @param byteCount the number of bytes to convert
	 * @return	Returns the MB as double.
	 */
	public static double getMegaBytesAsDouble(long byteCount) throws NumberFormatException{

		return byteCount / DM;

	}



	/**
	 * 
	 * @return	Returns the GB as double.
	 */
	public double getGigaBytesAsDouble() {

		return getGigaBytesAsDouble(bytes);

	}



	/**
	 * The static version of {@link #getGigaBytesAsDouble}
	 * 
	 * @param dimension the String to be converted in the form 
	 * 				mmmm.n UNIT
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return	Returns the GB as double.
	 */
	public static double getGigaBytesAsDouble(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getGigaBytesAsDouble();

	}



	/**
	 * The static version of {@link #getGigaBytesAsDouble}
	 * 
	 * @param byteCount the number of bytes to convert
	 * @return	Returns the GB as double.
	 */
	public static double getGigaBytesAsDouble(long byteCount) throws NumberFormatException{

		return byteCount / DG;

	}



	/**
	 * 
	 * @return	Returns the TB as double
	 */
	public double getTeraBytesAsDouble() {

		return getTeraBytesAsDouble(bytes);

	}



	/**
	 * The static version of {@link #getTeraBytesAsDouble}
	 * 
	 * @param dimension the String to be converted in the form 
	 * 				mmmm.n UNIT
	 * 
	 * Units can be written in lower or upper case. If no unit is definied
	 * the value will be assumed as in Bytes.
	 * 
	 * @return	Returns the TB as double.
	 */
	public static double getTeraBytesAsDouble(String dimension) throws NumberFormatException{

		return new ByteNumberConverter(dimension).getTeraBytesAsDouble();

	}



	/**
	 * The static version of {@link #getTeraBytesAsDouble}
	 * 
	 * @param byteCount the number of bytes to convert
	 * @return	Returns the TB as double.
	 */
	public static double getTeraBytesAsDouble(long byteCount) throws NumberFormatException{

		return byteCount / DT;

	}



	/**
	 * 
	 * This static method formats the bytes as long and 
	 * returns it with a human readable format, converting
	 * to KB, MB, GB or TB where possible.
	 * 
	 * @param bytes the number of bytes
	 * @param exact  if set true the exact human readable value will used.
	 */
	public static String toString(long bytes, boolean exact){

		// Conversion is always on here; only exact is left to the caller.
		return toString(bytes,true, exact);

	}



	/**
	 * <p>
	 * This method returns the bytes of that class
	 * as a formatted Bytes value without unit conversion.
	 * </p>
	 */
	public String toString() {

		// No unit conversion: the result is always a plain byte count.
		return toString(false);

	}



	/**
	 * This Method calls the static method {@link #toString(long, boolean, boolean)}
	 * with the Attribut bytes of that class.
	 * 
	 * @param convert
	 */
	public String toString(boolean convert) {

		// exact defaults to true; it only has an effect when convert is set.
		return toString(convert,true);

	}



	/**
	 * 
	 * This Method calls the static method {@link #toString(long, boolean, boolean)}
	 * with the Attribut bytes of that class
	 * 
	 * @param convert
	 * @param exact
	 */
	public String toString(boolean convert, boolean exact) {

		return toString(this.bytes, convert, exact);
	}



	/**
	 * 
	 * This static method formats the bytes as long and
	 * returns it with a human readable format.
	 * <p>
	 * If the convert rule is not active or the absolute value of byteCount
	 * is less than 1024 the returning string will be in Bytes.<br/>
	 * <p>
	 * 
	 * @param byteCount is parsed as Bytes value.<br/>
	 * @param convert the KB, MB, GB, TB values.<br/>
	 * @param exact  if active the largest unit that holds the value without fraction is used.<br/>
	 *        If the convert value is false then only Bytes as returning value.
	 *        
	 * @return a String with human readable format of the given byteCount
	 */
	public static synchronized String toString(long byteCount, boolean convert, boolean exact) {
		// formats values without conversion or with an absolute value less than 1k
		// values less than 1k never have decimal points
		if (!convert || (byteCount >=0 && byteCount < DK) || (byteCount < 0 && byteCount > -DK)) {
			
			// Values below 1024 in magnitude are never scaled. The pattern adds grouping, so 1000
			// prints as "1,000 Bytes" with the locale's separator.
			return byteFormat.format(byteCount) + " Bytes";
			
		} else if ((byteCount >=0 && byteCount <DM) || (byteCount < 0 && byteCount > -DM)) {

			// The remainder is taken in double arithmetic because DK is a double. The long is
			// converted first, so above 2^53 the lowest bits are no longer seen.
			if (byteCount % DK != 0 && exact){//not in full kb and exact so give excat bytes
				
				return byteFormat.format(byteCount) + " Bytes";
				
			} else { //value is fraction free or exact doesn't matter so give it only in KB
				
				// Output keeps at most one fraction digit. Example: 1500 bytes gives 1500 / 1024 =
				// 1.46, shown as "1.5 KB".
				return byteFormat.format(byteCount / DK) + " KB";
				
			}

		} else if ((byteCount >=0 && byteCount <DG) || (byteCount < 0 && byteCount > -DG)) {

			// With exact set, the largest unit that divides the value evenly is chosen, even if
			// the number shown then exceeds 1024. Example: 1572864 bytes (1.5 MB) gives "1,536
			// KB"; without exact it gives "1.5 MB".
			if (byteCount % DM != 0 && exact){//not in full mb and exact so give the fraction
				
				if (byteCount % DK != 0 && exact){//not in full kb and exact so give excat bytes
					
					return byteFormat.format(byteCount) + " Bytes";
					
				} else { //value is fraction free or exact doesn't matter so give it only in KB
					
					return byteFormat.format(byteCount / DK) + " KB";
					
				}
			} else { //value is fraction free or exact doesn't matter so give it only in MB
				
				return byteFormat.format(byteCount / DM) + " MB";
				
			}

		} else if ((byteCount >=0 && byteCount <DT) || (byteCount < 0 && byteCount > -DT)) {

			if (byteCount % DG != 0 && exact){//not in full gb and exact so give the fraction
				
				if (byteCount % DM != 0 && exact){//not in full mb and exact so give the fraction
					
					if (byteCount % DK != 0 && exact){//not in full kb and exact so give excat bytes
						
						return byteFormat.format(byteCount) + " Bytes";
						
					} else { //value is fraction free or exact doesn't matter so give it only in KB
						
						return byteFormat.format(byteCount / DK) + " KB";
						
					}
				} else { //value is fraction free or exact doesn't matter so give it only in MB
					
					return byteFormat.format(byteCount / DM) + " MB";
					
				}
			} else { // value is fraction free or exact doesn't matter so give it only in GB
				
				return byteFormat.format(byteCount / DG) + " GB";
				
			}

		} else {
			// else fallthru terabytes
			if (byteCount % DT != 0 && exact){//not in full tb and exact so give the fraction
				
				if (byteCount % DG != 0 && exact){//not in full gb and exact so give the fraction
					
					if (byteCount % DM != 0 && exact){//not in full mb and exact so give the fraction
						
						if (byteCount % DK != 0 && exact){//not in full kb and exact so give excat bytes
							
							return byteFormat.format(byteCount) + " Bytes";
							
						} else { //value is fraction free or exact doesn't matter so give it only in KB
							
							return byteFormat.format(byteCount / DK) + " KB";
							
						}
					} else { //value is fraction free or exact doesn't matter so give it only in MB
						
						return byteFormat.format(byteCount / DM) + " MB";
						
					}
				} else { //value is fraction free or exact doesn't matter so give it only in GB
					
					return byteFormat.format(byteCount / DG) + " GB";
					
				}
			} else { // value is fraction free or exact doesn't matter so give it only in TB
				
				// TB is the largest unit, so values from 1024 TB up are still shown in TB, e.g.
				// "2,048 TB".
				return byteFormat.format(byteCount / DT) + " TB";
				
			}
		}

	}


}
