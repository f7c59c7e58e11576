/*
 * Builds absolute paths under the external storage root for a fixed folder tree: a base folder
 * with record, thumbnail and preset subfolders, plus one record folder per sn. Each getter first
 * calls getSDCardPath and returns null when storage is neither mounted nor shared, so callers must
 * check for null. The path methods are static, and the singleton instance holds no state.
 */
package com.selnolix.safe.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FilePathUtils {
    private static final String FILE_NAME = "lejia";
    /**
     * These paths are relative to the storage root; for example, a root of /storage/emulated/0/
     * turns the record path into /storage/emulated/0/lejia/camera_egg/egg_record.
     */
    private static final String FILE_BASE_NAME = FILE_NAME + File.separator + "camera_egg";
    private static final String RECORD_FILE_PATH = FILE_BASE_NAME + File.separator + "egg_record";
    private static final String THUNBNAIL_FILE_PATH = FILE_BASE_NAME + File.separator + "egg_thumbnail";
    private static final String PRESET_FILE_PATH = FILE_BASE_NAME + File.separator + "egg_preset";
    private static FilePathUtils sUtils;
    private FilePathUtils() {
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static FilePathUtils getInstance() {
        if (sUtils == null) {
            synchronized (FilePathUtils.class) {
                if (sUtils == null) {
                    sUtils = new FilePathUtils();
                }
            }
        }
        return sUtils;
    }

    public static String getBaseRecordFileSrc() {
        String file_base_path = getSDCardPath();
        return file_base_path == null ? null : file_base_path + RECORD_FILE_PATH;
    }

    public static String getEggCameraRecordFileSrc(String sn) {
        String file_path = getBaseRecordFileSrc();
        // TextUtils.isEmpty also covers the null returned when storage is unavailable.
        if (TextUtils.isEmpty(file_path)){
            return null;
        }
        // With sn "A1" the result ends in egg_record/A1; a null sn is appended as the text "null".
        return file_path + File.separator + sn;
    }

    public static String getBaseThumbnailFileSrc() {
        String file_base_path =  getSDCardPath();
        return file_base_path == null ? null : file_base_path + THUNBNAIL_FILE_PATH;
    }

    public static String getBasePresetFileSrc() {
        String file_base_path = getSDCardPath();
        return file_base_path == null ? null : file_base_path + PRESET_FILE_PATH;
    }

    public static String getSDCardPath() {
        // Both MEDIA_MOUNTED and MEDIA_SHARED count as usable; any other storage state makes this
        // method return null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(
                Environment.MEDIA_SHARED);
        File sdFile = null;

        if (sdCardExist) {
            sdFile = Environment.getExternalStorageDirectory();
        }
        // The trailing separator is added here so the relative constants above can be appended
        // directly.
        return sdFile == null ? null : sdFile.toString() + File.separator;
    }
}
