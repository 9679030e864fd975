package com.fenvonor.tools.lang.process.thread;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.lang.process.VisusProcess;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The class OutputConsumer represents an agent on behalf
 * of a VisusProcess object, which with all attention consumes
 * data that becomes available through an input stream.
 */

public class OutputConsumer extends Thread
{
  /** Logger for this class. */
  private static Logger logger = LoggerFactory.getInstance("jx.util.process.consumerthread");

  /** Holds this thread's InputStream object. */
  protected InputStream     is      = null;
  /** Contains all the String objects this object received. */
  protected Vector          output;
  /** A pointer to an instance of VisusProcess which recognized this OutputConsumer. */
  protected VisusProcess process;
  /** This Hook became flushed. */
  protected volatile boolean flushed = false;

  /**
   * Use this constructor inside the parent process.
   */
  public OutputConsumer( VisusProcess process, InputStream is ) throws IOException
  {
    // The constructor starts the thread itself, so reading begins before it returns. Callers must
    // not call start() again, or the JVM throws IllegalThreadStateException.
    super("OutputConsumer");
    // A null stream is rejected before any thread is started.
    if( is == null )
      throw new IOException( "StreamConsumerThread: no InputStream object in constructor" );
    this.is = is;
    this.process = process;
    output = new Vector();
    setPriority( Thread.NORM_PRIORITY );
    start();
  }

  /**
   * This method is called by <code>start()</code> when <code>this</code>
   * Thread became started.
   */
  public void run()
  {
    flushed = false;
    StringBuffer sb = new StringBuffer();
    int pos = 0;

    try
    {
      // One byte is read per call, and each byte becomes the char of the same value (0xFC gives
      // 'ü'), with no charset decoding.
      byte buffer[] = new byte[1];

      while( is.read( buffer ) >= 0 )
      {
        yield();

        char c = (char)( buffer[ 0 ] & 0xFF );
        sb.append( c );
        // Newline, carriage return and backspace each end a line. For "ab\r\ncd\n" the lines are
        // "ab", an empty line that gets dropped, and "cd".
        if( c == '\n' || c == '\r' || c == '\b' )
        {
          // The line excludes the terminator just appended.
          String line = sb.substring( pos, sb.length() - 1 );
          if( !line.equalsIgnoreCase("\r") && !line.equalsIgnoreCase("\n") && !line.equalsIgnoreCase("\b") && line.length() != 0 )
            addOutputLine( line );
          // The buffer is never cleared, so pos marks where the next line starts and the whole
          // output stays in memory.
          pos = sb.length();
        }
      }
    } 
    catch( Exception e )
    {
      logger.error( ":"+ e, e );
    }
    finally
    {
      // add the rest of the buffer, if the stream did not end on a terminator, before flushed is
      // set, so flush() returns with every line stored
      if( pos < sb.length() )
        addOutputLine( sb.substring( pos, sb.length() ) );
      flushed = true;
    }
  }

  /**
   * This method fires the received output lines.
   */
  protected void addOutputLine( String line )
  {
    // The line is stored before the process is notified, so a handler sees it via
    // getLastOutputLine.
    output.add( line );
    process.handleNewOutput( this, line );
  }

  /**
   * Returns the last received output line.
   */
  public String getLastOutputLine()
  {
    // Returns null when nothing was received.
    String result = null;

    if( !output.isEmpty() )
      result = (String)output.lastElement();
    return result;
  }

  /**
   * Returns all of the received output lines.
   */
  public String[] getOutputLines()
  {
    Object o[] = output.toArray();
    // Returns null, not an empty array, when no lines were received.
    String result[] = null;

    if( o != null && o.length > 0 )
    {
      result = new String[ o.length ];
      for( int i = 0; i < o.length; i++ )
        result[ i ] = o[ i ].toString();
    }
    return result;
  }

  /** Returns <code>true</code> if any received line contains the key, ignoring case. */
  public boolean containsString( String key )
  {
    // The newest lines are scanned first, and key must not be null.
    for( int pos = output.size() - 1; pos >= 0; pos-- )
    {
      String line = (String)output.get( pos );
      if( line.toLowerCase().indexOf( key.toLowerCase() ) != -1 )
        return true;
    }
    return false;
  }

  /**
   * Returns the trimmed text following the key in the last line starting with the key.
   */
  public String getLastValueOf( String key )
  {
    return getLastValueOf( key, false );
  }

  /**
   * Returns the trimmed text following the key in the last line starting with the key,
   * or <code>null</code> if there is no such line.
   */
  public String getLastValueOf( String key, boolean ignoreCase )
  {
    String result = null;

    // The newest line wins. Lines are trimmed before matching, so "  Size: 42 " with key "Size:"
    // gives "42".
    for( int pos = output.size() - 1; pos >= 0; pos-- )
    {
      String line = ((String)output.get( pos )).trim();
      if( ignoreCase )
      {
        if( line.toLowerCase().startsWith( key.toLowerCase() ) )
        {
          result = line.substring( key.length() ).trim();
          break;
        }
      }
      else
      {
        if( line.startsWith( key ) )
        {
          result = line.substring( key.length() ).trim();
          break;
        }
      }
    }
    return result;
  }

  /**
   * Blocks the calling thread until this hook became flushed, i.e.
   * there are no further output lines to be fetched.
   */
  public void flush()
  {
    // Polls every 100 ms until run() has finished at end of stream or after an error. It never
    // returns while the stream stays open. An interrupt is logged and ends the wait, with the
    // interrupt status kept.
    while( !flushed )
      try
      {
        Thread.sleep( 100 );
      } catch( Exception e )
      {
        logger.error( ":"+ e, e );
        Thread.currentThread().interrupt();
        return;
      }
  }
}
