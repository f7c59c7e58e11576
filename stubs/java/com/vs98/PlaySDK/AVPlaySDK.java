// Stand-in for the vs98 AVPlaySDK decoder/renderer (not served): a plain renderer. Each player port
// "decodes" the plain frames of the camera stand-in (com.tutk.IOTC.StandInCamera: width, height and
// four quadrant colours) into a Bitmap, tells the port's CBOnBitmap, draws it into the GL view's
// texture on PlayerUpdateImage, saves it on capture and keeps the play time. Audio capture hands on
// to Android's AudioRecord.
package com.vs98.PlaySDK;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AVPlaySDK {
    public interface CBOnBitmap {
        void onData(int width, int height);
    }

    public interface CBOnAudioCapture {
        void onData(byte[] buff, int buffSize);
    }

    private static final AVPlaySDK INSTANCE = new AVPlaySDK();

    /** One player: its mode (0 live, 1 replay), state (1 play, 2 pause), picture and time. */
    private static final class Port {
        int mode, state = 1, volume = 100;
        CBOnBitmap onBitmap;
        volatile Bitmap picture;
        volatile long time;
        FileOutputStream record;
    }

    private final Map<Long, Port> ports = new ConcurrentHashMap<>();
    private final AtomicLong next = new AtomicLong(1);
    private volatile Thread capture;

    public static AVPlaySDK getInstance() {
        return INSTANCE;
    }

    public long PlayerCreate() {
        long id = next.getAndIncrement();
        ports.put(id, new Port());
        return id;
    }

    public int PlayerSetPlayMode(long port, int mode) {
        Port p = ports.get(port);
        if (p == null) return -1;
        p.mode = mode;
        return 0;
    }

    public int PlayerPlayJ(long port, CBOnBitmap cb) {
        Port p = ports.get(port);
        if (p == null) return -1;
        p.onBitmap = cb;
        return 0;
    }

    public int PlayerVideoInit(long port, int codec, int flags) {
        return ports.containsKey(port) ? 0 : -1;
    }

    public int PlayerAudioInit(long port, int codec, int sampleRate, int bits, int channels) {
        return ports.containsKey(port) ? 0 : -1;
    }

    /** type 2 key frame, 3 frame, 1 audio; -1 while paused. */
    public int PlayerInputData(long port, byte[] buf, int len, long ts, int type) {
        Port p = ports.get(port);
        if (p == null) return -2;
        if (type == 1) return 0;
        if (p.state == 2) return -1;
        ByteBuffer b = ByteBuffer.wrap(buf, 0, len).order(ByteOrder.LITTLE_ENDIAN);
        int w = b.getInt(), h = b.getInt();
        int[] quad = {b.getInt(), b.getInt(), b.getInt(), b.getInt()};
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) px[y * w + x] = quad[(y * 2 / h) * 2 + x * 2 / w];
        }
        p.picture = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        p.time = p.mode == 1 ? ts >>> 32 : ts / 1000;
        if (p.onBitmap != null) p.onBitmap.onData(w, h);
        return 0;
    }

    /** Called on the GL thread: puts the current picture into the bound texture. */
    public int PlayerUpdateImage(long port, int width, int height) {
        Port p = ports.get(port);
        if (p == null || p.picture == null) return -1;
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, p.picture, 0);
        return 0;
    }

    public int PlayerCaptureIamge(long port, String path) {
        Port p = ports.get(port);
        if (p == null || p.picture == null) return -1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            p.picture.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int PlayerSetVolume(long port, int volume) {
        Port p = ports.get(port);
        if (p == null) return -1;
        p.volume = volume;
        return 0;
    }

    public int PlayerSetPlayState(long port, int state) {
        Port p = ports.get(port);
        if (p == null) return -1;
        p.state = state;
        return 0;
    }

    public int PlayerClearBuffer(long port) {
        return ports.containsKey(port) ? 0 : -1;
    }

    /** Seconds: the recording's clock in replay, else the frame time. */
    public long PlayerGetCurrentTime(long port) {
        Port p = ports.get(port);
        return p == null ? -1 : p.time;
    }

    /** Frames are shown as they come, so nothing is left to play once the stream has ended. */
    public int PlayerIsOver(long port) {
        return ports.containsKey(port) ? 1 : 0;
    }

    public int PlayerStartRecord(long port, String path) {
        Port p = ports.get(port);
        if (p == null || path == null) return -1;
        try {
            p.record = new FileOutputStream(path);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int PlayerStopRecord(long port) {
        Port p = ports.get(port);
        if (p == null || p.record == null) return -1;
        try {
            p.record.close();
        } catch (IOException ignored) {
        }
        p.record = null;
        return 0;
    }

    public int PlayerStopJ(long port) {
        PlayerStopRecord(port);
        return ports.containsKey(port) ? 0 : -1;
    }

    public int PlayerDestroyJ(long port) {
        return ports.remove(port) != null ? 0 : -1;
    }

    /** Records 8 kHz mono 16-bit sound and hands each buffer to cb until AudioCaptureStopJ. */
    public int AudioCaptureStartJ(int codec, final CBOnAudioCapture cb) {
        AudioCaptureStopJ();
        final int size = 640;
        final AudioRecord rec;
        try {
            rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(size, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            rec.startRecording();
        } catch (RuntimeException e) {
            return -1;
        }
        Thread t = new Thread(() -> {
            byte[] buf = new byte[size];
            while (capture == Thread.currentThread()) {
                int n = rec.read(buf, 0, size);
                if (n > 0) cb.onData(buf, n);
                else try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            rec.stop();
            rec.release();
        }, "AudioCapture");
        capture = t;
        t.start();
        return 0;
    }

    public int AudioCaptureStopJ() {
        capture = null;
        return 0;
    }
}
