/*
 * Offers a bottom sheet with camera, album and cancel choices. Camera and album each dismiss the
 * popup and pass a ready intent and its request code to onStartActivityForResult. A subclass
 * implements that method to start the intent and must match the code when the result comes back.
 */
package com.selnolix.safe.kangjia.user.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selnolix.safe.R;

/**
 * A bottom popup offering the camera or the album; the chosen intent goes to
 * onStartActivityForResult (REQUEST_CAMERA or REQUEST_ALBUM).
 */
public abstract class PhotoBitmapSelect extends PopupWindow {
    public static final int REQUEST_CAMERA = 201;
    public static final int REQUEST_ALBUM = 202;

    public PhotoBitmapSelect(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_photo_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable, so only the layout's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(0));
        View view = getContentView();
        view.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            // Dismissed before the intent is handed on, so the popup is gone when the other screen
            // opens.
            dismiss();
            onStartActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        });
        view.findViewById(R.id.tv_album).setOnClickListener(v -> {
            dismiss();
            onStartActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public abstract void onStartActivityForResult(Intent intent, int requestCode);

    public void showPopupSelect(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
