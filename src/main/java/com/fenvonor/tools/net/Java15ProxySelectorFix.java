package com.fenvonor.tools.net;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.system.OSVersion;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLConnection;

/**
 * Deactivates the usage of a dedicated proxy configured in the JVM settings by overriding the
 * ProxySelector with a proxy selector returning only Proxy.NO_PROXY.
 */
public class Java15ProxySelectorFix
{
  /**
   * The system property that enables or disables the fix.
   */
  private final static String PROP_PROXY_SLECTOR_FIX = "proxySelectorFix.enabled";

  /**
   * Returns <code>true</code> if the fix should be used. Default is value is <code>true</code>.
   * 
   * @return <code>true</code> if the fix should be used.
   */
  private final static boolean isProxySelectorFixEnabled()
  {
    // If the property is absent, "true" is used, so the fix is on unless it is set otherwise.
    return StringTool.isTrue( System.getProperty( PROP_PROXY_SLECTOR_FIX, "true" ));
  }

  /** Logger for this class. */
  private static Logger logger = LoggerFactory.getInstance( "jx.util.proxyselectorfix" );

  /**
   * This method can be called to install a ProxySelectorFix.
   */
  public final static void fixJava15ProxySelector()
  {
    // This is checked only here. Changing the property after installation does not remove the
    // selector.
    if( ! isProxySelectorFixEnabled() )
      return;
    try
    {
      // This replaces the JVM-wide default, so every connection in the process that consults
      // ProxySelector goes direct, not just those opened through this class.
      ProxySelector.setDefault( new NoProxyProxySelector() );
      // Apple specifics - PaperPrint might fail and HttpURLConnection might cause NPE
      if(OSVersion.isApple())
        logger.warn(PROP_PROXY_SLECTOR_FIX + "=true - PaperPrint might fail and HttpURLConnection might cause NPE.");
      else
        logger.info(PROP_PROXY_SLECTOR_FIX + "=true");
    }
    catch( Exception e )
    {
      logger.error( "Error during deactivation of ProxySelector", e );
    }
  }

  /**
   * Opens an input stream for an url. All HTTP connections will always by-pass the proxy selector.
   * 
   * @throws IOException
   */
  public static InputStream openStream( URL url ) throws IOException
  {
    // The caller owns the returned stream and must close it.
    return openConnection( url ).getInputStream();
  }

  /**
   * Opens a connection for an url. All HTTP connections will always by-pass the proxy selector.
   */
  public static URLConnection openConnection( URL url ) throws IOException
  {
    String protocol = url.getProtocol();
    // Only http and https bypass proxies here. Other protocols are opened normally and use
    // whatever selector is installed.
    boolean isHTTP = protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https");
    if( isHTTP )
    {
      try
      {
        // by-pass proxy selector and open connection on HTTP
        return url.openConnection( Proxy.NO_PROXY );
      }
      catch( Exception e )
      {
        // Any exception, including unchecked ones, is rethrown as an IOException with the original
        // as its cause, so callers handle a single type.
        IOException e2 = new IOException( "failed to open url '" + url + "'" );
        e2.initCause( e );
        throw e2;
      }
    }
    return url.openConnection();
  }

}
