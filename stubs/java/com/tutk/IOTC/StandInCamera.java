// Stand-in for the K901 camera itself (a device): a plain camera reached through the IOTC/AV
// stand-in. It keeps its settings (login, Wi-Fi, recording schedule, TF card, picture mode, pan/tilt
// and presets, recordings by date), answers NetDevManager's IO controls from them with the
// CppStruct messages, records every command in log, and sends plain video frames (a header of
// width, height and the four quadrant colours of the picture) that AVPlaySDK's stand-in draws, and
// plain sound frames (a tone). The LAN search of the vs98core stand-in finds the cameras through onLan.
// Its clock shows China time (UTC+8), as the app assumes.
package com.tutk.IOTC;

import com.vs98.manager.CppStruct;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInCamera {
    private static final Map<String, StandInCamera> CAMERAS = new ConcurrentHashMap<>();
    public static final String MODEL = "K901";
    private static final int[] COLOURS = {0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835};
    private static final long FRAME_MS = 200;
    /** A sound frame's worth of tone, 8 kHz 16-bit mono PCM. */
    private static final byte[] TONE = tone();

    static {
        add("VSK901000001ABCDEFGH", "admin", "admin");
    }

    public final String uid;
    public volatile boolean online = true;
    public String user, password;
    public String wifiSsid = "", wifiPwd = "";
    public final List<String> nearbyWifi = new ArrayList<>();
    public int recordType = 4, startHour = 0, startMins = 0, closeHour = 23, closeMins = 59;
    public int sdSizeMb = 30436, sdFreeMb = 12170;
    public int mode, pan, tilt, quality;
    public final Map<Integer, int[]> presets = new HashMap<>();
    /** Recordings as {start, end} in seconds of the camera's wall clock counted from 1970. */
    public final List<long[]> recordings = new ArrayList<>();
    public volatile boolean talking;
    public volatile long heardBytes;
    public final List<String> log = new CopyOnWriteArrayList<>();

    /** What a channel is showing: live (replay false) or a recording from position to end. */
    private static final class Stream {
        boolean replay, paused;
        long next, nextSound, position, end;
    }

    private final Map<Integer, Stream> live = new HashMap<>();
    /** Channels the camera serves per session ("sid:ch"): a replay stream or null for talk. */
    private final Map<String, Stream> served = new HashMap<>();

    private StandInCamera(String uid, String user, String password) {
        this.uid = uid;
        this.user = user;
        this.password = password;
        nearbyWifi.add("HomeWiFi");
        nearbyWifi.add("Office");
        long now = wallNow();
        // Three five-minute recordings are invented relative to the start time (one a day earlier,
        // two within the last forty minutes) rather than read from a card.
        recordings.add(new long[]{now - 24 * 3600 - 600, now - 24 * 3600 - 300});
        recordings.add(new long[]{now - 40 * 60, now - 35 * 60});
        recordings.add(new long[]{now - 10 * 60, now - 5 * 60});
    }

    /** A camera powered on with this UID and login. */
    public static StandInCamera add(String uid, String user, String password) {
        StandInCamera c = new StandInCamera(uid, user, password);
        CAMERAS.put(uid, c);
        return c;
    }

    public static StandInCamera get(String uid) {
        return uid == null ? null : CAMERAS.get(uid);
    }

    /** The UIDs of the cameras powered on (on the LAN, as the vs98core stand-in's search sees it). */
    public static String[] onLan() {
        return CAMERAS.values().stream().filter(c -> c.online).map(c -> c.uid).toArray(String[]::new);
    }

    private static byte[] tone() {
        ByteBuffer pcm = ByteBuffer.allocate((int) (16 * FRAME_MS)).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; pcm.hasRemaining(); i++) pcm.putShort((short) (8000 * Math.sin(Math.PI * i / 8)));
        return pcm.array();
    }

    static long wallNow() {
        return System.currentTimeMillis() / 1000 + 8 * 3600;
    }

    synchronized boolean login(String u, String p) {
        return user.equals(u) && password.equals(p);
    }

    synchronized boolean serves(int sid, int ch) {
        return served.containsKey(sid + ":" + ch);
    }

    synchronized void closed(AVAPIs.Channel c) {
        live.remove(c.handle);
        if (served.remove(c.sid + ":" + c.ch) == null && c.ch != 0) talking = false;
    }

    synchronized void heard(int len) {
        heardBytes += len;
    }

    synchronized void ioCtrl(AVAPIs.Channel c, int type, byte[] body) {
        log.add(String.valueOf(type));
        switch (type) {
            case 2176: {
                CppStruct.SMsgAVIoctrlGetCapacityResp r = new CppStruct.SMsgAVIoctrlGetCapacityResp();
                r.devType = 1;
                r.suportChannelNum = 1;
                r.suportAudioIn = r.suportAudioOut = r.suportPTZ = 1;
                CppStruct.string2Bytes(r.model, MODEL);
                CppStruct.string2Bytes(r.version, "V2.1.8");
                c.reply(2177, CppStruct.toBuffer(r));
                break;
            }
            case 2192:
                c.reply(2193, new byte[8]);
                break;
            case 511: {
                Stream s = new Stream();
                live.put(c.handle, s);
                quality = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlAVStream.class).streamNo;
                break;
            }
            case 767:
                live.remove(c.handle);
                break;
            case 800:
                quality = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlSetStreamCtrlReq.class).streamNo;
                break;
            case 882:
            case 880: {
                CppStruct.SMsgAVIoctrlGetVideoModeResp r = new CppStruct.SMsgAVIoctrlGetVideoModeResp();
                if (type == 880) mode = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlGetVideoModeResp.class).mode;
                r.mode = (byte) mode;
                c.reply(type + 1, type == 880 ? new byte[4] : CppStruct.toBuffer(r));
                break;
            }
            case 4097:
                ptz(CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlPtzCmd.class));
                break;
            case 792:
                listEvents(c, CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlListEventReq.class));
                break;
            case 794:
                playControl(c, CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlPlayRecord.class));
                break;
            case 786:
            case 784: {
                CppStruct.SMsgAVIoctrlGetRecordResp r = new CppStruct.SMsgAVIoctrlGetRecordResp();
                if (type == 784) {
                    CppStruct.SMsgAVIoctrlGetRecordReq q = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlGetRecordReq.class);
                    recordType = q.recordType;
                    startHour = q.startHour;
                    startMins = q.startMins;
                    closeHour = q.closeHour;
                    closeMins = q.closeMins;
                    c.reply(785, new byte[4]);
                    break;
                }
                r.recordType = recordType;
                r.startHour = (byte) startHour;
                r.startMins = (byte) startMins;
                r.closeHour = (byte) closeHour;
                r.closeMins = (byte) closeMins;
                c.reply(787, CppStruct.toBuffer(r));
                break;
            }
            case 2134: {
                CppStruct.SMsgAVIoctrlGetSDCardResp r = new CppStruct.SMsgAVIoctrlGetSDCardResp();
                r.status = sdSizeMb > 0 ? 1 : 0;
                r.size = sdSizeMb;
                r.free = sdFreeMb;
                c.reply(2135, CppStruct.toBuffer(r));
                break;
            }
            case 896: {
                CppStruct.SMsgAVIoctrlFormatExtStorageResp r = new CppStruct.SMsgAVIoctrlFormatExtStorageResp();
                if (sdSizeMb > 0) {
                    sdFreeMb = sdSizeMb;
                    // Formatting only resets the free space to the full size and forgets the
                    // recordings, and it answers at once.
                    recordings.clear();
                } else {
                    r.result = -1;
                }
                c.reply(897, CppStruct.toBuffer(r));
                break;
            }
            case 832: {
                CppStruct.SMsgAVIoctrlListWifiApResp r = new CppStruct.SMsgAVIoctrlListWifiApResp();
                r.number = nearbyWifi.size();
                // Only the count of nearby networks is sent. The names in nearbyWifi are never
                // written into the reply, so a client gets no access-point entries.
                c.reply(833, CppStruct.toBuffer(r));
                break;
            }
            case 0x342: {
                CppStruct.SMsgAVIoctrlSetWifiReq q = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlSetWifiReq.class);
                wifiSsid = CppStruct.bytes2String(q.ssid);
                wifiPwd = CppStruct.bytes2String(q.password);
                c.reply(0x343, new byte[4]);
                break;
            }
            case 818: {
                CppStruct.SMsgAVIoctrlSetPasswdReq q = CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlSetPasswdReq.class);
                CppStruct.SMsgAVIoctrlSetPasswdResp r = new CppStruct.SMsgAVIoctrlSetPasswdResp();
                if (user.equals(CppStruct.bytes2String(q.user)) && password.equals(CppStruct.bytes2String(q.oldpasswd))) {
                    password = CppStruct.bytes2String(q.newpasswd);
                } else {
                    r.result = -1;
                }
                c.reply(819, CppStruct.toBuffer(r));
                break;
            }
            case 848:
                served.put(c.sid + ":" + CppStruct.fromBuffer(body, CppStruct.SMsgAVIoctrlSpeakerReq.class).channel, null);
                talking = true;
                break;
            case 849:
                talking = false;
                break;
        }
    }

    private void ptz(CppStruct.SMsgAVIoctrlPtzCmd p) {
        log.add("ptz " + p.control + " " + p.point);
        switch (p.control) {
            case 1: tilt++; break;
            case 2: tilt--; break;
            case 3: pan--; break;
            case 6: pan++; break;
            case 10: presets.put((int) p.point, new int[]{pan, tilt}); break;
            case 12:
                int[] at = presets.get((int) p.point);
                if (at != null) {
                    pan = at[0];
                    tilt = at[1];
                }
                break;
        }
    }

    private void listEvents(AVAPIs.Channel c, CppStruct.SMsgAVIoctrlListEventReq q) {
        long from = seconds(q.stStartTime), to = seconds(q.stEndTime);
        ByteArrayOutputStream events = new ByteArrayOutputStream();
        int n = 0;
        for (long[] r : recordings) {
            if (r[0] < from || r[0] > to) continue;
            CppStruct.SAvEvent e = new CppStruct.SAvEvent();
            e.stBeginTime = timeDay(r[0]);
            e.stEndTime = timeDay(r[1]);
            byte[] b = CppStruct.toBuffer(e);
            events.write(b, 0, b.length);
            n++;
        }
        CppStruct.SMsgAVIoctrlListEventResp r = new CppStruct.SMsgAVIoctrlListEventResp();
        r.channel = q.channel;
        r.total = r.count = (byte) n;
        r.endflag = 1;
        byte[] head = CppStruct.toBuffer(r);
        ByteBuffer out = ByteBuffer.allocate(head.length + events.size());
        out.put(head).put(events.toByteArray());
        c.reply(793, out.array());
    }

    private void playControl(AVAPIs.Channel c, CppStruct.SMsgAVIoctrlPlayRecord q) {
        log.add("play " + q.command + " " + q.Param);
        Stream s = null;
        for (Map.Entry<String, Stream> e : served.entrySet()) {
            if (e.getKey().startsWith(c.sid + ":") && e.getValue() != null) s = e.getValue();
        }
        switch (q.command) {
            case 16: {
                CppStruct.SMsgAVIoctrlPlayRecordResp r = new CppStruct.SMsgAVIoctrlPlayRecordResp();
                r.command = 16;
                r.result = -1;
                long at = seconds(q.stTimeDay);
                for (long[] rec : recordings) {
                    if (at >= rec[0] && at < rec[1]) {
                        Stream p = new Stream();
                        p.replay = true;
                        p.position = at;
                        p.end = rec[1];
                        r.result = IOTCAPIs.IOTC_Session_Get_Free_Channel(c.sid);
                        served.put(c.sid + ":" + r.result, p);
                    }
                }
                c.reply(795, CppStruct.toBuffer(r));
                break;
            }
            case 0:
                if (s != null) s.paused = q.Param == 1;
                break;
            case 6:
                if (s != null) s.position = seconds(q.stTimeDay);
                break;
            case 1:
                served.values().remove(s);
                break;
        }
    }

    /** The next frame of the channel when one is due: {FrameInfo, picture}. */
    synchronized byte[][] nextFrame(AVAPIs.Channel c) {
        Stream s = stream(c);
        long now = System.currentTimeMillis();
        if (s == null || s.paused || now < s.next) return null;
        s.next = now + FRAME_MS;
        CppStruct.FrameInfo fi = frameInfo(78, 1, now, s);
        if (s.replay) {
            if (s.position >= s.end) {
                CppStruct.SMsgAVIoctrlPlayRecordResp r = new CppStruct.SMsgAVIoctrlPlayRecordResp();
                r.command = 7;
                c.reply(795, CppStruct.toBuffer(r));
                served.values().remove(s);
                return null;
            }
            s.position++;
        }
        int w = quality == 1 ? 160 : 320;
        ByteBuffer p = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(w).putInt(w * 9 / 16);
        for (int q = 0; q < 4; q++) {
            int row = (q / 2) ^ (mode & 1), col = (q % 2) ^ ((mode >> 1) & 1);
            p.putInt(COLOURS[row * 2 + col]);
        }
        return new byte[][]{CppStruct.toBuffer(fi), p.array()};
    }

    /** The next sound frame of the channel when one is due: {FrameInfo, a tone as 8 kHz 16-bit mono PCM}. */
    synchronized byte[][] nextSound(AVAPIs.Channel c) {
        Stream s = stream(c);
        long now = System.currentTimeMillis();
        if (s == null || s.paused || now < s.nextSound) return null;
        s.nextSound = now + FRAME_MS;
        return new byte[][]{CppStruct.toBuffer(frameInfo(140, 2, now, s)), TONE};
    }

    /** What the channel shows: the live stream of its session, or a recording served on it. */
    private Stream stream(AVAPIs.Channel c) {
        return c.ch == 0 ? live.get(c.handle) : served.get(c.sid + ":" + c.ch);
    }

    private static CppStruct.FrameInfo frameInfo(int codec, int flags, long now, Stream s) {
        CppStruct.FrameInfo fi = new CppStruct.FrameInfo();
        fi.codec_id = (short) codec;
        fi.flags = (byte) flags;
        fi.timestamp = (int) now;
        fi.utctime = (int) (s.replay ? s.position : wallNow());
        return fi;
    }

    private static Calendar calendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    static long seconds(CppStruct.STimeDay t) {
        Calendar c = calendar();
        c.clear();
        c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
        return c.getTimeInMillis() / 1000;
    }

    static CppStruct.STimeDay timeDay(long sec) {
        Calendar c = calendar();
        c.setTimeInMillis(sec * 1000);
        CppStruct.STimeDay t = new CppStruct.STimeDay();
        t.year = (short) c.get(Calendar.YEAR);
        t.month = (byte) (c.get(Calendar.MONTH) + 1);
        t.day = (byte) c.get(Calendar.DAY_OF_MONTH);
        t.wday = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
        t.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        t.minute = (byte) c.get(Calendar.MINUTE);
        t.second = (byte) c.get(Calendar.SECOND);
        return t;
    }
}
