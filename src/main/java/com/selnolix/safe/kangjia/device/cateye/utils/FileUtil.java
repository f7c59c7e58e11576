package com.selnolix.safe.kangjia.device.cateye.utils;

import android.content.Context;

import com.selnolix.safe.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Where the doorbells' snapshots and clips are kept on the phone: one folder per doorbell, with a
 * sub-folder per day (yyyy-MM-dd); video thumbnails in a cache folder.
 */
public class FileUtil {
    /** The doorbell's album folder (not created here). */
    public static String getDoorBellRecordFileSrc(String deviceId) {
        return new File(baseDir(), "doorbell" + File.separator + deviceId).getAbsolutePath();
    }

    /** The folder of the video thumbnails (created). */
    public static String getBaseThumbnailFileSrc() {
        File dir = new File(UIUtils.getContext().getCacheDir(), "doorbell_thumbnail");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Moves src to dst (copying across file systems); true when dst now holds it. */
    public static boolean moveFile(String src, String dst) {
        File from = new File(src), to = new File(dst);
        if (!from.exists()) return false;
        if (from.renameTo(to)) return true;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            return false;
        }
        from.delete();
        return true;
    }

    /** The entries of dir, newest first (by name for the day folders when times are equal). */
    public static File[] orderByDate(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files, (a, b) -> {
            int c = Long.compare(b.lastModified(), a.lastModified());
            return c != 0 ? c : b.getName().compareTo(a.getName());
        });
        return files;
    }

    private static File baseDir() {
        Context context = UIUtils.getContext();
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
