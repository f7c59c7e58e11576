// Stand-in for TUTK's IOTC P2P API (not served): sessions to the plain cameras of StandInCamera,
// found by their UID in this process instead of over the P2P network.
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_DEVICE_NOT_LISTENING = -10;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    /** Open sessions: sid to camera. */
    static final Map<Integer, StandInCamera> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_SID = new AtomicInteger();
    private static final Map<Integer, AtomicInteger> NEXT_CHANNEL = new ConcurrentHashMap<>();

    /**
     * Ignores udpPort and sets nothing up, whereas the TUTK library starts its networking here.
     */
    public static int IOTC_Initialize2(int udpPort) {
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_DeInitialize() {
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Setup_Session_Alive_Timeout(int sec) {
    }

    public static void IOTC_Setup_P2PConnection_Timeout(int ms) {
    }

    public static void IOTC_Setup_LANConnection_Timeout(int ms) {
    }

    public static int IOTC_Get_SessionID() {
        return NEXT_SID.getAndIncrement();
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        StandInCamera cam = StandInCamera.get(uid);
        if (cam == null) return IOTC_ER_DEVICE_NOT_LISTENING;
        if (!cam.online) return IOTC_ER_DEVICE_OFFLINE;
        SESSIONS.put(sid, cam);
        NEXT_CHANNEL.put(sid, new AtomicInteger(1));
        return sid;
    }

    public static void IOTC_Connect_Stop() {
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_Session_Check_Ex(int sid, St_SInfoEx info) {
        if (!SESSIONS.containsKey(sid)) return IOTC_ER_INVALID_SID;
        info.Mode = 2; // LAN
        byte[] ip = "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ip, 0, info.RemoteIP, 0, ip.length);
        System.arraycopy(ip, 0, info.RemoteWANIP, 0, ip.length);
        return IOTC_ER_NoERROR;
    }

    /** An IOTC channel of the session not used yet (0 is the camera's own). */
    public static int IOTC_Session_Get_Free_Channel(int sid) {
        AtomicInteger n = NEXT_CHANNEL.get(sid);
        return n == null ? IOTC_ER_INVALID_SID : n.getAndIncrement();
    }

    public static void IOTC_Session_Close(int sid) {
        SESSIONS.remove(sid);
        NEXT_CHANNEL.remove(sid);
        AVAPIs.closeSession(sid);
    }
}
