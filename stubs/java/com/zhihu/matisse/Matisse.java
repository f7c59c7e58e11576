// Stand-in for Matisse (zhihu, not served by the registries): the image picker. from(activity)
// .choose(types)...forResult(code) hands on to Android's own picker (ACTION_GET_CONTENT, several
// at once when maxSelectable > 1) offered beside the camera (ACTION_IMAGE_CAPTURE into a file
// shared through the capture strategy's FileProvider); obtainResult(data) gives the picked Uris,
// or the captured file's Uri when the camera answered, no more than maxSelectable of them.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** The file the last camera intent was asked to write. */
    static Uri sCaptureUri;
    /** The most the last picker may hand back, as Matisse's own picker never lets more be picked. */
    static int sMaxSelectable = Integer.MAX_VALUE;
    private final WeakReference<Activity> mActivity;

    private Matisse(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (sCaptureUri != null) {
            uris.add(sCaptureUri);
        }
        sCaptureUri = null;
        return uris.size() > sMaxSelectable ? new ArrayList<>(uris.subList(0, sMaxSelectable)) : uris;
    }
}
