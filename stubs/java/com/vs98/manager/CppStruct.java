// Stand-in for the vs98 SDK's CppStruct (not served): the camera's IO-control messages as plain
// structs, packed little-endian in field order by the JavaStruct stand-in. Written from the callers
// (NetDevManager and the camera screens); the camera stand-in (com.tutk.IOTC.StandInCamera) uses the
// same structs on its side.
package com.vs98.manager;

import com.vs98.Structs.JavaStruct;
import com.vs98.Structs.StructUnpacker;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class CppStruct {
    private CppStruct() {
    }

    public static byte[] toBuffer(Object o) {
        return JavaStruct.pack(o, ByteOrder.LITTLE_ENDIAN);
    }

    /** The struct read from the start of buf, or null if buf is too short. */
    public static <T> T fromBuffer(byte[] buf, Class<T> c) {
        try {
            T o = c.newInstance();
            JavaStruct.unpack(o, buf, ByteOrder.LITTLE_ENDIAN);
            return o;
        } catch (Exception e) {
            return null;
        }
    }

    /** The next struct of the stream, or null at its end. */
    public static <T> T readObj(StructUnpacker up, Class<T> c) {
        try {
            T o = c.newInstance();
            up.readObject(o);
            return o;
        } catch (IOException | ReflectiveOperationException e) {
            return null;
        }
    }

    /** Copies s into the fixed-size field dst (zero-filled, cut to fit). */
    public static void string2Bytes(byte[] dst, String s) {
        java.util.Arrays.fill(dst, (byte) 0);
        if (s == null) return;
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length));
    }

    /** The text of a zero-terminated field. */
    public static String bytes2String(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    public static class STimeDay {
        public short year;
        public byte month, day, wday, hour, minute, second;
    }

    public static class SAvEvent {
        public STimeDay stBeginTime = new STimeDay();
        public STimeDay stEndTime = new STimeDay();
        public byte event, status;
        public short reserved;
    }

    /** 24 bytes, the size NetDevManager's threads read. */
    public static class FrameInfo {
        public short codec_id;
        public byte flags, cam_index, onlineNum;
        public byte[] reserve1 = new byte[3];
        public int reserve2, timestamp, utctime, reserve3;
    }

    public static class SMsgAVIoctrlGetCapacityResp {
        public int devType, odmID, suportChannelNum, suportAudioIn, suportAudioOut, suportPTZ, panoramaMode;
        public byte[] model = new byte[16];
        public byte[] version = new byte[16];
    }

    public static class SMsgAVIoctrlHeartbeatReq {
        public int seqNo, timeStamp;
    }

    public static class SMsgAVIoctrlAVStream {
        public int channel;
        public byte streamNo, sendAudio;
        public short reserved;
    }

    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public int channel;
        public byte streamNo, quality;
        public short reserved;
    }

    public static class SMsgAVIoctrlPtzCmd {
        public byte control, speed, point, channel;
    }

    public static class SMsgAVIoctrlSpeakerReq {
        public int channel;
        public short avChannel, reserved;
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public int channel;
    }

    /** Bit 0 flips the picture upside down, bit 1 mirrors it (also the set request, 880). */
    public static class SMsgAVIoctrlGetVideoModeResp {
        public int channel;
        public byte mode;
        public byte[] reserved = new byte[3];
    }

    public static class SMsgAVIoctrlListEventReq {
        public int channel;
        public STimeDay stStartTime = new STimeDay();
        public STimeDay stEndTime = new STimeDay();
        public byte event, status;
        public short reserved;
    }

    /** Followed by count SAvEvent. */
    public static class SMsgAVIoctrlListEventResp {
        public int channel, total;
        public byte index, endflag, count, reserved;
    }

    public static class SMsgAVIoctrlPlayRecord {
        public int channel, command, Param;
        public STimeDay stTimeDay = new STimeDay();
    }

    public static class SMsgAVIoctrlPlayRecordResp {
        public int command, result;
    }

    /** The recording schedule (set request 784 and reply 787); recordType 0 is off. */
    public static class SMsgAVIoctrlGetRecordReq {
        public int channel, recordType;
        public byte startHour, startMins, closeHour, closeMins;
    }

    public static class SMsgAVIoctrlGetRecordResp {
        public int channel, recordType;
        public byte startHour, startMins, closeHour, closeMins;
    }

    /** Sizes in MB. */
    public static class SMsgAVIoctrlGetSDCardResp {
        public int status, size, free;
    }

    /** result 0 done, -1 not supported. */
    public static class SMsgAVIoctrlFormatExtStorageResp {
        public int storage, result;
    }

    public static class SMsgAVIoctrlListWifiApResp {
        public int number;
    }

    public static class SMsgAVIoctrlSetWifiReq {
        public byte[] ssid = new byte[32];
        public byte[] password = new byte[64];

        public void setSsid(String s) {
            string2Bytes(ssid, s);
        }

        public void setPassword(String s) {
            string2Bytes(password, s);
        }
    }

    public static class SMsgAVIoctrlSetWifiResp {
        public int result;
    }

    public static class SMsgAVIoctrlSetPasswdReq {
        public byte[] user = new byte[32];
        public byte[] oldpasswd = new byte[32];
        public byte[] newpasswd = new byte[32];
    }

    public static class SMsgAVIoctrlSetPasswdResp {
        public int result;
    }
}
