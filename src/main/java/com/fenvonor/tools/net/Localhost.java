package com.fenvonor.tools.net;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.net.networkInfo.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * This class determines the name and addresses of the local host 
 * on machines with multiple network interface cards ({@code NICs}).
 * @see InetAddress#getLocalHost()
 */
public class Localhost
{
  /** Holds all of the host addresses belonging to this host. */
  private static InetAddress hostAddresses[] = null;
  /** Holds the name-translated local host. */
  private static String localHostName = null;
  /** Holds the (textual ip address) of the local host. */
  private static String localHostIP = null;

  /** Logger for this class. */
  private static Logger logger = LoggerFactory.getInstance( "jx.net.localhost" );

  /**
   * Returns a <code>String</code> object representing this host's 
   * textual ip address.
   */
  public final static String getLocalHostIP()
  {
    if( localHostIP == null )
    {
      localHostIP = "127.0.0.1";

      try 
      {
        // On Linux and Mac the interfaces are scanned; other systems take getLocalHost() as is.
        if( System.getProperty( "os.name", "error" ).toLowerCase().startsWith( "linux" ) ||
            System.getProperty( "os.name", "error" ).toLowerCase().startsWith( "mac" ) )
          localHostIP = getLinuxLocalHost().getHostAddress();
        else
          localHostIP = InetAddress.getLocalHost().getHostAddress();
      }
      catch( Exception e )
      {
        logger.debug( "getLocalHostIP failed:" + e, e ); 
      }
    }
    return localHostIP;
  } 
  
  /**
  * Gets the first available non-loopback address.
  */
  public final static String getFirstNonLoopbackIP4()
  { 
    return getFirstNonLoopbackIP4(false);
  } 

 /**
  * Gets the first available non-loopback address.
  * 
  * @param obtainRecent whether or not the information should be refetched.
  */
  public final static String getFirstNonLoopbackIP4(boolean obtainRecent)
  { try
    {
      InetAddress[] ips = getHostAddresses(obtainRecent);
      
     for( int i = 0; i < ips.length; i++ )
      {
        // IPv6 addresses are skipped, and order follows getHostAddresses.
        if ((ips[i] instanceof Inet4Address)) {
          String ip = ips[i].getHostAddress();
          if (!NetworkInfo.isLoopbackAdapter(ip)) {
            return ip;
          } 
        } 
     } 
     
     // Returns null when no IPv4 non-loopback address exists.
     return null;
    } 
   catch (Exception e) {
    logger.error("Error resolving non-loopback ip-address.", e);
   } 
   return null;
  } 
  
  /**
   * This method workarounds a problem of getLocalHost() on linux
   * This is, that the returned loopback-ip (127.0.0.*) is shown. 
   * 
   * @return The first found non-loopback ip.
   * @throws UnknownHostException
   */
  private static InetAddress getLinuxLocalHost() throws UnknownHostException
  {
    InetAddress result = InetAddress.getLocalHost();
    
    // The getLocalHost() result is kept when it is IPv4 and not a 127.0.0.x address.
    if ((result instanceof Inet4Address) && !result.isLoopbackAddress() && !result.getHostAddress().startsWith( "127.0.0." ))
      return result;
    
    try 
    {
      Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
      while(ifaces.hasMoreElements()) 
      {
        Enumeration ips = ( (NetworkInterface)ifaces.nextElement() ).getInetAddresses();
        while(ips.hasMoreElements()) 
        {
          InetAddress ia = (InetAddress)ips.nextElement();
          if( !ia.isLoopbackAddress() )
          {
           if (ia instanceof Inet4Address) {
             return ia;
            } 
          }
        }
      }
    }
    catch( Exception e )
    {
      logger.debug( "getLocalHostIP failed:" + e, e ); 
    }

    // If the scan finds nothing, the getLocalHost() result is returned even when it is loopback.
    return result;
  }

  /**
   * Returns all of the host addresses belonging to localhost.
   * 
   * @return all of the host addresses belonging to localhost.
   */
  public static InetAddress[] getHostAddresses()
  {
    return getHostAddresses(false);
  } 

  /**
   * Returns all of the host addresses belonging to localhost.
   * 
   * @return all of the host addresses belonging to localhost.
   */
  public static InetAddress[] getHostAddresses(boolean obtainRecent)
  { 
    // The cached array is reused unless obtainRecent forces a new lookup.
    if( hostAddresses == null || obtainRecent)
    {
      // On Windows, resolve all ips of the local host name.
      if( System.getProperty( "os.name", "error" ).toLowerCase().startsWith( "windows" ) )
      {
        try 
        {
          // This depends on resolving the host name. On failure the earlier cached value is kept,
          // or an empty array if nothing was cached yet.
          InetAddress[] hosts =  InetAddress.getAllByName (InetAddress.getLocalHost().getHostName());
          hostAddresses = hosts;
        }
        catch (UnknownHostException uhe) 
        {
          logger.error( "getHostAddresses failed:" + uhe, uhe );
          if( hostAddresses == null )
            hostAddresses = new InetAddress[0];
        }
      }
      else
      {      
        try
        {
          ArrayList<InetAddress> addresses = new ArrayList<InetAddress>();
          Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

          // NetworkInterface.getNetworkInterfaces() returns null when the machine has no
          // interfaces. An empty array is cached then.
          if (interfaces == null) {
            hostAddresses = new InetAddress[0];
          } else {
          
          while (interfaces.hasMoreElements()) {
            Enumeration<InetAddress> inetAddresses = interfaces.nextElement().getInetAddresses();
            while (inetAddresses.hasMoreElements()) {
              // Loopback and IPv6 addresses are included.
              addresses.add(inetAddresses.nextElement());
              }
            }
          
           hostAddresses = new InetAddress[addresses.size()];
           addresses.toArray(hostAddresses);
          }
        }
        catch( Exception e )
        {
          logger.error( "getHostAddresses failed:" + e, e );
          // As a fallback, the single getLocalHost() address is used, or an empty array if that
          // also fails.
          hostAddresses = new InetAddress[1];
          try 
          {
            hostAddresses[ 0 ] = InetAddress.getLocalHost(); 
          }
          catch( Exception e2 )
          {
            logger.error( "getHostAddresses failed:" + e2, e2 );
            hostAddresses = new InetAddress[0];
          }
        } 
      }
    }
    return hostAddresses; 
  } 

  /** 
   * Given a host name, this function determines the actual IP address,
   * and then compares it with the loopback address and each of the 
   * interface IP addresses on this system.  If a match is found, true 
   * is returned, otherwise false.
   */
  public static boolean isLocalHost(String host) throws UnknownHostException
  { return isLocalHost(host, false);
  }

 /** 
   * Given a host name, this function determines the actual IP address,
   * and then compares it with the loopback address and each of the 
   * interface IP addresses on this system.  If a match is found, true 
   * is returned, otherwise false.
   */
  public static boolean isLocalHost(String host, boolean forceUpdate) throws UnknownHostException
  {
    InetAddress candidate[];
    InetAddress hostAddress;

    int n;

    // get IP address of host (DNS lookup if necessary)
    hostAddress = InetAddress.getByName( host );

    // first check if the host address equals the loopback address.
    if( hostAddress.equals( InetAddress.getByName( "localhost" ) ) )
      return true;

    // compare host address against each of the interface adresses on 
    // this machine.
    candidate = getHostAddresses(forceUpdate);
    for( n = 0; n < candidate.length; n++ )
    if( hostAddress.equals( candidate[ n ] ) )
      return true;

    // if none of the interface addresses were a match, return false
    return false;
  }

  /**
   * Test if value if detected as local host.
   * @param value value to test.
   * @return {@code true} if given text is local host host or local host ipadress, else {@code false}.
   * Here only the local host ipadresses will be detected, no valid ipadresses of the network card(s) (this method don't need DNS connection).
   * @see #isLocalHost(String)
   */
  public static boolean isLocalOnly(final String value)
  {
    final String hostCopy = value.toLowerCase();
    if (hostCopy.equals("localhost")) return true;
    else return hostCopy.startsWith("127.0.0.") && hostCopy.indexOf('.',8) == -1;
  } // isLocalOnly(String)

  /** 
   * Determines if the current machine has more than one 
   * network interface card.
   */
  public static boolean hasMoreThanOneNIC()
  {
    // This counts addresses, not cards, so one card with an IPv4 and an IPv6 address counts as
    // two.
    return( getNumOfNICs() > 1 );
  }

  /** 
   * Determines the number of network interface cards ({@code NICs}) 
   * on this machine.
   * @return the number of {@code NICs} on this machine.
   */
  private static int getNumOfNICs()
  {
    // Uses the cached addresses, so interfaces added later are not counted.
    InetAddress ips[] = getHostAddresses();
    int counter = 0;

    for( int i = 0; i < ips.length; i++ )
    if( !ips[ i ].isLoopbackAddress() )
      counter++;
    return counter;
  }

  /**
   * Returns the name-translated local host.
   */
  public final static String getLocalHostName()
  {
    // Cached after the first call, with "localhost" as the fallback when the lookup fails.
    if( localHostName == null )
    {
      localHostName = "localhost";
      try 
      {
        localHostName = InetAddress.getLocalHost().getHostName();
      }
      catch( Exception e )
      { 
        logger.debug( "getLocalHostName failed:" + e, e ); 
      }
    }
    return localHostName;
  } 
}
