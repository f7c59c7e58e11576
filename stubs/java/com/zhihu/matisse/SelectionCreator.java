// Stand-in for Matisse (zhihu, not served by the registries): the picker's options, then
// forResult() starts Android's picker (see Matisse).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private boolean mCapture;
    private CaptureStrategy mCaptureStrategy;
    private int mMaxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator capture(boolean enable) {
        mCapture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        mCaptureStrategy = captureStrategy;
        return this;
    }

    /**
     * This setter and the four after it ignore their argument here, while Matisse uses them to
     * number picks, size its grid, fix its orientation, scale thumbnails and load images.
     */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mMaxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        Set<String> types = new LinkedHashSet<>();
        for (MimeType t : mMimeTypes) {
            types.add(t.toString().substring(0, t.toString().indexOf('/')) + "/*");
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.size() == 1 ? types.iterator().next() : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1);
        Intent chooser = Intent.createChooser(pick, null);
        Matisse.sCaptureUri = null;
        Matisse.sMaxSelectable = mMaxSelectable;
        // With capture on but no strategy, the camera is simply left out here, whereas Matisse
        // throws and asks for a CaptureStrategy.
        if (mCapture && mCaptureStrategy != null) {
            File dir = mCaptureStrategy.isPublic ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
            File file = new File(dir != null ? dir : activity.getFilesDir(), "capture_" + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            try {
                Matisse.sCaptureUri = FileProvider.getUriForFile(activity, mCaptureStrategy.authority, file);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Matisse.sCaptureUri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            } catch (IllegalArgumentException e) {
                // The provider does not share that folder: the picker alone is offered.
                Matisse.sCaptureUri = null;
            }
        }
        activity.startActivityForResult(chooser, requestCode);
    }
}
