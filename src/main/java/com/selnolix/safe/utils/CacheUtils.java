/*
 * Keeps downloaded pictures in a pic folder under the app cache, one file per URL named by the
 * URL's MD5 hex. saveFile downloads on a new thread only when that file is not there yet. It
 * writes to a .part file first and renames it once complete, so checkFileExist sees only finished
 * files.
 */
package com.selnolix.safe.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A local copy of the pictures the server names, kept by their URL in the app's cache folder.
 */
public class CacheUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static File getFile(String url) {
        // String.valueOf turns a null url into the text null, so the digest is never given null.
        return new File(new File(UIUtils.getContext().getCacheDir(), "pic"), EncryptUtils.encryptMD5ToString(String.valueOf(url)));
    }

    public static boolean checkFileExist(String url) {
        return !TextUtils.isEmpty(url) && getFile(url).exists();
    }

    /** Fetches the picture in the background and keeps it. */
    public static void saveFile(final String url, Context context) {
        if (TextUtils.isEmpty(url) || checkFileExist(url)) {
            return;
        }
        new Thread(() -> {
            File file = getFile(url);
            file.getParentFile().mkdirs();
            File part = new File(file.getPath() + ".part");
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                part.renameTo(file);
            } catch (Exception e) {
                // Any exception deletes the partial file. An unsuccessful response returns before
                // the .part file is opened, so it leaves no file at all.
                part.delete();
            }
        }).start();
    }
}
