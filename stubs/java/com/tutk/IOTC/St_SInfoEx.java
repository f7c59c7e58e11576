// Stand-in for TUTK's IOTC session info (not served): filled by IOTCAPIs.IOTC_Session_Check_Ex.
package com.tutk.IOTC;

public class St_SInfoEx {
    public byte Mode;
    public byte[] RemoteIP = new byte[47];
    public byte[] RemoteWANIP = new byte[47];
    public short RemotePort, RemoteWANPort;
    public byte LocalNatType, RemoteNatType, RelayType;
    public int IOTCVersion;
}
