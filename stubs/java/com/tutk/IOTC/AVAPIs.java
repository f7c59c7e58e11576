// Stand-in for TUTK's AV API (not served): AV channels between the app and a plain camera of
// StandInCamera. IO controls go to the camera at once and its replies queue on the channel; video
// and sound frames are made by the camera when the app reads them.
package com.tutk.IOTC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;

    /** One AV channel: who it belongs to and the IO controls waiting for the app. */
    static final class Channel {
        final int handle, sid, ch;
        final StandInCamera camera;
        final LinkedBlockingQueue<Object[]> inbox = new LinkedBlockingQueue<>();
        volatile boolean closed;

        Channel(int handle, int sid, int ch, StandInCamera camera) {
            this.handle = handle;
            this.sid = sid;
            this.ch = ch;
            this.camera = camera;
        }

        void reply(int type, byte[] body) {
            inbox.add(new Object[]{type, body});
        }
    }

    static final Map<Integer, Channel> CHANNELS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static int avDeInitialize() {
        return 0;
    }

    /** Logs in to channel ch of the session's camera. */
    public static int avClientStart2(int sid, String user, String pwd, int timeout, int[] srvType, int ch, int[] resend) {
        StandInCamera cam = IOTCAPIs.SESSIONS.get(sid);
        if (cam == null) return AV_ER_INVALID_SID;
        if (!cam.login(user, pwd)) return AV_ER_WRONG_VIEWACCorPWD;
        // Fails at once here, while TUTK waits up to the timeout; srvType and resend are never
        // written in this stub, though TUTK fills them.
        if (ch != 0 && !cam.serves(sid, ch)) return AV_ER_TIMEOUT;
        return open(sid, ch, cam);
    }

    /** The camera joins channel ch, where the app serves (talk). */
    public static int avServStart3(int sid, String user, String pwd, int timeout, int servType, int ch, int[] resend) {
        StandInCamera cam = IOTCAPIs.SESSIONS.get(sid);
        if (cam == null) return AV_ER_INVALID_SID;
        if (!cam.serves(sid, ch)) return AV_ER_TIMEOUT;
        return open(sid, ch, cam);
    }

    private static int open(int sid, int ch, StandInCamera cam) {
        Channel c = new Channel(NEXT.getAndIncrement(), sid, ch, cam);
        CHANNELS.put(c.handle, c);
        return c.handle;
    }

    public static void avClientStop(int handle) {
        close(handle);
    }

    public static void avServStop(int handle) {
        close(handle);
    }

    private static void close(int handle) {
        Channel c = CHANNELS.remove(handle);
        if (c != null) {
            c.closed = true;
            c.camera.closed(c);
        }
    }

    static void closeSession(int sid) {
        for (Channel c : CHANNELS.values()) {
            if (c.sid == sid) close(c.handle);
        }
    }

    public static int avSendIOCtrl(int handle, int type, byte[] body, int len) {
        Channel c = CHANNELS.get(handle);
        if (c == null) return AV_ER_INVALID_SID;
        byte[] b = new byte[len];
        System.arraycopy(body, 0, b, 0, len);
        c.camera.ioCtrl(c, type, b);
        return 0;
    }

    public static int avRecvIOCtrl(int handle, int[] type, byte[] buf, int max, int timeoutMs) {
        Channel c = CHANNELS.get(handle);
        if (c == null) return AV_ER_INVALID_SID;
        try {
            Object[] m = c.inbox.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (m == null) return c.closed ? AV_ER_INVALID_SID : AV_ER_TIMEOUT;
            byte[] b = (byte[]) m[1];
            type[0] = (Integer) m[0];
            System.arraycopy(b, 0, buf, 0, Math.min(b.length, max));
            return Math.min(b.length, max);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
    }

    /**
     * frameNo is never written in this stub, unlike TUTK, which returns the frame's number there.
     */
    public static int avRecvFrameData2(int handle, byte[] buf, int max, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int fiMax, int[] outFiSize, int[] frameNo) {
        Channel c = CHANNELS.get(handle);
        if (c == null) return AV_ER_INVALID_SID;
        byte[][] f = c.camera.nextFrame(c);
        if (f == null) return AV_ER_DATA_NOREADY;
        System.arraycopy(f[0], 0, frameInfo, 0, Math.min(f[0].length, fiMax));
        System.arraycopy(f[1], 0, buf, 0, f[1].length);
        outBufSize[0] = outFrameSize[0] = f[1].length;
        outFiSize[0] = f[0].length;
        return f[1].length;
    }

    public static int avRecvAudioData(int handle, byte[] buf, int max, byte[] frameInfo, int fiMax, int[] frameNo) {
        Channel c = CHANNELS.get(handle);
        if (c == null) return AV_ER_INVALID_SID;
        byte[][] f = c.camera.nextSound(c);
        if (f == null) return AV_ER_DATA_NOREADY;
        System.arraycopy(f[0], 0, frameInfo, 0, Math.min(f[0].length, fiMax));
        System.arraycopy(f[1], 0, buf, 0, f[1].length);
        return f[1].length;
    }

    /** Talk: the camera plays what it is sent. */
    public static int avSendAudioData(int handle, byte[] data, int len, byte[] frameInfo, int fiLen) {
        Channel c = CHANNELS.get(handle);
        if (c == null) return AV_ER_INVALID_SID;
        // Only the length reaches the camera in this stub; data and frameInfo are ignored, whereas
        // TUTK sends the audio frame to the device.
        c.camera.heard(len);
        return 0;
    }

    /**
     * An empty body in this stub, unlike TUTK, where avClientCleanBuf clears the buffers on both
     * client and device.
     */
    public static void avClientCleanBuf(int handle) {
    }

    public static void avClientCleanLocalBuf(int handle) {
    }
}
