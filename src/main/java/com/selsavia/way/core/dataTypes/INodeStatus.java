/*
 * Describes one node's status: fixed identity fields, business day, last update and POS status,
 * plus four properties that callers can change (network status, IP, version and package number).
 * Used as an index, NETWORK_STATUS gives the label for network status 0 (OFF_LINE) or 1 (ON_LINE).
 */
package com.selsavia.way.core.dataTypes;

public interface INodeStatus  {
    /**
     * Only indexes 0 and 1 have labels, so any other network status value has no matching name
     * here.
     */
    public static final String[] NETWORK_STATUS = { "OFF_LINE", "ON_LINE" };
    
    public String getOperatorName();
    public int getShortNodeName();
    public String getLastUpdate();
    public String getBusinessDay();
    public String getFormattedBusinessDay();
    public String getNodeName();
    public String getKey();
    public int getPodId();
    public String getPosStatus();
    public void setNetworkStatus(int status);
    public int getNetworkStatus();
    
    public void setNetworkIp( String ipAddr);
    public String getNetworkIp();
    
    public void setVersionNumber( String version);
    public String getVersionNumber();
    
    public void setPackageNumber( String packageNum);
    public String getPackageNumber();
}
