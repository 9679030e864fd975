package com.fenvonor.tools.lang.process.event;

import java.util.EventObject;

/**
 * The class ProcessOutputEvent is fired when an output line from a stream is available.
 * Registered listeners receive the (invisible) line.
 * 
 * 
 * @see OutputConsumer
 */
public class ProcessOutputEvent extends EventObject
{
  /**
   * A fixed serialVersionUID keeps serialized events readable across builds as long as the fields
   * stay compatible.
   */
  private final static long serialVersionUID = -7329669430042031339L;

  /** Holds the stream number. */
  protected int   whichStream;
  /** Holds the processed line. */
  private String line;

  /**
   * Creates a new ProcessOutputEvent.
   * 
   * @param source the component responsible for this event
   */
  public ProcessOutputEvent( Object source )
  {
    super( source );
  }

  /**
   * Returns a String representation of this object.
   * 
   * @return a String representation of this object.
   */
  public String toString()
  {
    // Only the class name and stream number are shown; the line text is left out.
    return getClass().getName() + ", stream: " + whichStream;
  }

  /**
   * Returns the stream number that this event is referencing.
   * 
   * @return the stream number that this event is referencing.
   */
  public int getOutputStream()
  {
    // This is 0 until setOutputStream is called.
    return whichStream;
  }

  /**
   * Sets the stream number that this event is referencing.
   * 
   * @param whichStream the stream number that this event is referencing.
   */
  public void setOutputStream( int whichStream )
  {
    this.whichStream = whichStream;
  }

  /**
   * Returns the processed line.
   * 
   * @return the processed line.
   */
  public String getLine()
  {
    // This is null until setLine is called.
    return line;
  }

  /**
   * Sets the processed line.
   * 
   * @param line the processed line.
   */
  public void setLine( String line )
  {
    this.line = line;
  }
}
