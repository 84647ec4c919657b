/*
 * Settings for joining a session: meeting and roster identifiers, a token, the server address and
 * URL, ports, and a bounded list of edge servers that only grows through addEdgeServer.
 */
package com.belrazo.mxtp;

import java.util.ArrayList;

public class TPConfig {
  /** MAX count of the edge server */
  static final int MAX_EDGE_SERVER_COUNT = 16;
  public String rosterId; /* roster id */
  public String zone;
  public String meetId;    /* meet id */
  public String token;
  public String serverAddr; /* server address */
  public String serverUrl; /* server URL */
  public int tcpPort;
  public int udpPort;
  public ArrayList<EdgeServerInfo> mEdgeServers = new ArrayList<EdgeServerInfo>();

  /**
   * Returns false and drops the entry once 16 are held; null and duplicate entries are accepted
   * and count toward the cap.
   */
  public boolean addEdgeServer(EdgeServerInfo edgeServer) {
    if (mEdgeServers.size() >= MAX_EDGE_SERVER_COUNT) {
      return false;
    }
    mEdgeServers.add(edgeServer);
    return true;
  }

  /**
   * Leaves out rosterId, zone, token and the edge servers.
   */
  public String toString() {
    return "TPConfig ={MeetId:" + meetId + " serverAddr:" + serverAddr + "][serverUrl=" + serverUrl + "] [tcpPort=" + tcpPort + "] [udpPort=" + udpPort + "]";
  }
}
