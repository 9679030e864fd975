package com.fenvonor.tools.net;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Vector;

/**
 * The ProxySelector allows the JVM to decide about a proxy setting to use.
 * As we do not want to configure the JVM with HTTP.proxyHost variables, but
 * set every application to do what it should be configured to, we start to overwrite
 * the default proxy selector, so that the system's proxy JVM settings are ignored (as
 * we do not know, if the use wants that or not at startup time of the application).
 * 
 * If there has been a setting passing this configuration to the JVM, this wrong 
 * environmental setting might cause and prohibit locking persistence devices or to use
 * any kind of servers.
 */
public class NoProxyProxySelector extends ProxySelector 
{
  /**
   * One shared list is returned for every URI, so a caller that modifies it changes all later
   * selections.
   */
  private static final Vector<Proxy> STATIC_PROXY_LIST = new Vector<Proxy>(1);
  static { STATIC_PROXY_LIST.add( Proxy.NO_PROXY ); }
  
  /**
   * Every URI, whatever its scheme, gets a direct connection.
   */
  public List<Proxy> select(URI uri) 
  {
    return STATIC_PROXY_LIST;
  }
  
  /**
   * Failures are ignored because a direct connection is the only choice and there is nothing to
   * fall back to.
   */
  @SuppressWarnings("unused")
  public void connectFailed(URI uri, SocketAddress sa, IOException ioe) 
  {
    // do nothing
  }
}
