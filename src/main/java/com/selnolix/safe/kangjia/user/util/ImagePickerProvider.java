/*
 * Publishes app files to other apps through a content provider and tells callers which authority
 * name to use for it.
 */
package com.selnolix.safe.kangjia.user.util;

import android.content.Context;

import androidx.core.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
    /**
     * 获得Manifest注册的authorities
     *
     * @param context
     * @return
     */
    public static String getFileProviderName(Context context) {
        // The name is built as the package name plus ".provider", so it must match the authority
        // registered in the manifest.
        return context.getPackageName() + ".provider";
    }
}
