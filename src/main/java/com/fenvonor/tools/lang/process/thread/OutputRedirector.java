package com.fenvonor.tools.lang.process.thread;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bytes from in to out until end of stream or interrupt, starting itself in the
 * constructor. The output stream is flushed but never closed.
 */
public class OutputRedirector extends Thread{
  // poll_available is true if the estimated "available" counts
  boolean poll_available;
  InputStream in;
  OutputStream out;

  public OutputRedirector(String name, InputStream in, OutputStream out, boolean poll_available ){
    super("VProcess OutputRedirector " + name);
    this.poll_available	= poll_available;
    this.in	= new BufferedInputStream( in );
    this.out	= out;
    start();
  }

  public void finishThread( long deadline ){
    // The output of an ended process is copied up to its end first (until the deadline at most),
    // so no bytes are lost to the interrupt; the polling input redirector never ends by itself.
    // The interrupt is noticed only at the next loop check or sleep. A blocking read() in runBody
    // keeps waiting.
    long wait = deadline - System.currentTimeMillis();
    if( ! poll_available && wait > 0 )
      try { join( wait ); } catch( InterruptedException e ) {}
    interrupt();
  }

  public void run(){
    try{
      if( poll_available ){
        try {
          runBodyAvailable();
        }
        catch( IOException e1 ){
          // If the failure came from an interrupt, no fallback is attempted.
          if( ! isInterrupted() )
            runBody();	// fall back to blocking reads
        }
      } else
        runBody();
    }
    catch (Exception ex) {
      // Failures are printed only while both streams are still set.
      if (in != null && out != null) {
        System.err.println (this.getName() + " failed:" + ex);
        ex.printStackTrace();
      }
    }

    finally
    {
      try	// flush if not already closed
      { out.flush();	// may except
      }
      catch( Exception e ){}
      // Clearing the fields also ends both copy loops at their next check.
      out	= null;	// to prevent any further NPEs
      in	= null;
    }
  }

  public void runBody() throws Exception	// generic body dependent only on standard read()
  {
    while( in != null && out != null && ! isInterrupted() )
    { int c = in.read();
      // A negative value is end of stream.
      if (c < 0)
        break;
      out.write (c);
    }
  }

  public void runBodyAvailable() throws Exception	// polls available() and sleeps while no data is pending
  {
    // Sleeps one second whenever nothing is pending, so output can lag by up to a second.
    while( in != null && out != null && ! isInterrupted() )
    { if( in.available() > 0 )
    { int c = in.read();
      if (c < 0)
        break;
      out.write (c);
    }
    else
      try { sleep( 1000 ); } catch( InterruptedException e ){ break; }
    }
  }
}// OutputRedirector
