/*
 * Plain holder for one edge server's address, availability zone and TCP and UDP ports.
 */
package com.belrazo.mxtp;

public class EdgeServerInfo {
    public String serverAddr; /* server address */
    public String avaiabilityZone;
    public int tcpPort;
    public int udpPort;
}
