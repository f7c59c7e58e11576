package com.selnolix.safe.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pictures picked through a Uri, as files.
 */
public class PictureUtils {

    /**
     * The file behind the Uri: a file Uri's own path; any other Uri is copied into the cache
     * folder (content Uris need not have a path), and that copy's path is returned.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment() == null ? "picture" : new File(uri.getLastPathSegment()).getName();
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
        }
        return file.getPath();
    }

    /** The bitmap scaled to fit w x h, keeping its proportions. */
    public static android.graphics.Bitmap compressImageFromBitmap(android.graphics.Bitmap bitmap, int w, int h) {
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        return android.graphics.Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Writes the bitmap to path as PNG (the folder is created). */
    public static void saveBitmap(android.graphics.Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        }
    }
}
