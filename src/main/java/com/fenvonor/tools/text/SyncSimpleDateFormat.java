/*
 * Wraps a SimpleDateFormat so several threads can share one pattern: the formatter is created
 * lazily on first use, and every method that touches it is synchronized on this instance, since
 * the underlying formatter keeps mutable parse state. Settings made through setLenient and
 * setTimeZone stick to that single formatter and affect later parse and format calls; null values
 * pass through as null.
 */
package com.fenvonor.tools.text;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SyncSimpleDateFormat {

  private SimpleDateFormat simpleDateFormat = null;
  private final String pattern;
  /**
   * Null means the JVM default locale is used when the formatter is built.
   */
  private Locale locale = null;

  public SyncSimpleDateFormat (String _pattern) {
    super();
    this.pattern = _pattern;
  } // constructor

  SyncSimpleDateFormat (String _pattern, Locale _locale) {
    super();
    this.pattern = _pattern;
    this.locale = _locale;
  } // constructor

  /**
   * This method is not synchronized itself; its callers here are all synchronized methods, which
   * keeps the lazy creation to one instance.
   */
  private SimpleDateFormat getSimpleDateFormat () {
    if (simpleDateFormat == null) {
      // just in time generation
      if (locale != null) {
        simpleDateFormat = new SimpleDateFormat(pattern, locale);
      } else {
        simpleDateFormat = new SimpleDateFormat(pattern);
      }
    }
    return simpleDateFormat;
  } // getSimpleDateFormat

  public synchronized Date parse (String value) throws ParseException {
    if (value != null) {
      return getSimpleDateFormat().parse(value);
    }
    return null;
  } // parse

  /**
   * On a parse failure SimpleDateFormat returns null and records the error index in pp instead of
   * throwing.
   */
  public synchronized Date parse (String value, ParsePosition pp) throws ParseException {
    if (value != null) {
      return getSimpleDateFormat().parse(value, pp);
    }
    return  null;
  } // parse

  public synchronized String format (Date value) {
    if (value != null) {
      return getSimpleDateFormat().format(value);
    }
    return null;
  } // format

  /**
   * Delegates to Format.format(Object), which accepts a Date or a Number and rejects other types
   * with IllegalArgumentException.
   */
  public synchronized String format (Object value) {
    if (value != null) {
      return getSimpleDateFormat().format(value);
    }
    return null;
  } // format

  public String getFormatPattern () {
    return pattern;
  } // getFormatPattern

  public String toString () {
    StringBuffer buffer = new StringBuffer();

    buffer.append("SyncSimpleDateFormat [");
    if (locale != null) {
      buffer.append("locale=");
      buffer.append(locale);
      buffer.append(", ");
    }
    if (pattern != null) {
      buffer.append("pattern=");
      buffer.append(pattern);
      buffer.append(", ");
    }
    buffer.append("]");
    return buffer.toString();
  } // toString

  public synchronized void setLenient (boolean lenient) {
    getSimpleDateFormat().setLenient(lenient);
  } // setLenient

  public synchronized void setTimeZone (TimeZone zone) {
    getSimpleDateFormat().setTimeZone(zone);
  } // setTimeZone

  public synchronized TimeZone getTimeZone () {
    return getSimpleDateFormat().getTimeZone();
  } // getTimeZone

} // class SyncSimpleDateFormat
