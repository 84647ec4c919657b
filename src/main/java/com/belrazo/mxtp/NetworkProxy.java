/*
 * Mutable proxy settings: protocol flags, proxy string, credentials, port and an authorization
 * flag; the string fields start empty, not null.
 */
package com.belrazo.mxtp;

/**
 * This is the proxy information
 */
public class NetworkProxy {
  public boolean httpEnabled;
  public boolean socket5Enabled;
  public boolean httpsEnabled;
  public String proxy = "";
  public String name = "";
  public String pass = "";
  public int    port;
  public boolean authorization;
}
