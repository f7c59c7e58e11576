/*
 * Collects a feedback message and up to nine images, then uploads them as one multipart request.
 * The photo button first checks storage and camera permissions, then opens the Matisse picker.
 * Each picked Uri is appended to mSelected. That list feeds the grid adapter and sets how many
 * more images the picker allows. When the adapter reports a deletion through setDelImage, the list
 * shrinks and the add button comes back. On submit, each Uri is resolved to a file and sent
 * through Retrofit with the login token; on success a FeedbackEvent is posted on RxBus and the
 * screen closes.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.AddFeedbackGridAdapter;
import com.selnolix.safe.kangjia.user.event.FeedbackEvent;
import com.selnolix.safe.kangjia.user.widget.NoScrollGridView;
import com.selnolix.safe.kangjia.user.widget.PhotoBitmapSelect;
import com.selnolix.safe.utils.PictureUtils;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscription;

/**
 * 用户反馈页
 */
public class AddFeedbackActivity extends BaseActivity implements AddFeedbackGridAdapter.DelListener {

    /**
     * Grid adapter for the image thumbnails; every change to mSelected is pushed into it, and it
     * calls back into setDelImage when the user removes an image.
     */
    private AddFeedbackGridAdapter mAdapter;

    @BindView(R.id.m_content)
    EditText mContent;
    @BindView(R.id.m_select_photo)
    ImageView mSelectPhoto;
    @BindView(R.id.m_grid_image)
    NoScrollGridView mGridImage;
    private PhotoBitmapSelect selectPhoto;
    /**
     * Request code for the combined storage and camera permission request;
     * onRequestPermissionsResult acts only on this code.
     */
    private final int PHOTO_REQUEST_CODE = 111;

    /**
     * File list used only at submit time; addFeedback refills it from mSelected before each
     * upload.
     */
    private List<File> listImg = new ArrayList<>();

    // 选择照片
    private int REQUEST_CODE_CHOOSE = 101;
    /**
     * Picked image Uris in pick order, and the single source for the grid, the nine-image cap and
     * the upload. Example: with 4 already selected, the next picker launch allows 5 more.
     */
    private List<Uri> mSelected = new ArrayList<>();

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, AddFeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_feedback;
    }

    @Override
    public void init() {
        initGrid();
    }


    private void initSelect() {
        // Only hides the add button once nine are selected; setDelImage makes it visible again
        // after a removal.
        if (mSelected.size() >= 9) {
            mSelectPhoto.setVisibility(View.GONE);
        }
    }

    private void initGrid() {
        mAdapter = new AddFeedbackGridAdapter(this);
        mGridImage.setAdapter(mAdapter);
        mAdapter.setDelListener(this);
    }

    @OnClick({R.id.fb_up_btn, R.id.feedback_back, R.id.m_select_photo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_select_photo:
                requestPermission();
                break;
            case R.id.fb_up_btn:
                addFeedback();
                break;
            case R.id.feedback_back:
                finish();
                break;
        }
    }

    private void selectPhoto() {
        // Each launch allows picks up to the nine-image total, including camera capture stored
        // through the given FileProvider authority; the result returns through onActivityResult
        // with REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.kangjia.fileProvider"))
                .countable(true)
                .maxSelectable(9 - mSelected.size())
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.dp_130))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    private void addFeedback() {
        showLoadingDialog();
        List<MultipartBody.Part> parts = new ArrayList<>();
        // rebuild the file list from the current selection so a retry doesn't upload duplicates
        listImg.clear();
        // PictureUtils turns each Uri into a filesystem path, which is wrapped in a File for the
        // multipart body.
        for (int i = 0; i < mSelected.size(); i++) {
            String path = PictureUtils.getPathFromUri(this, mSelected.get(i));
            File file = new File(path);
            listImg.add(file);
        }
        for (int i = 0; i < listImg.size(); i++) {
            if (!listImg.get(i).exists()) {
                Log.e("file", "" + listImg.get(i));
                try {
                    listImg.get(i).createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Parts are named by one-based position, so three images go out as pic1, pic2 and
            // pic3; the request body is created with a null media type.
            parts.add(MultipartBody.Part.createFormData("pic" + (i + 1), listImg.get(i).getName(), RequestBody.create(null, listImg.get(i))));
        }

        // The feedback text is read from the EditText at submit time. The request runs on the
        // schedulers from RxUtil.rxSchedulerHelper, and its subscription is handed to the base
        // activity through addSubscrebe.
        Subscription subscribe = RetrofitHelper.getInstance().addFeedback(getToken(), mContent.getText().toString(), parts)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        showError(e.getMessage());
                        doFailed();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo addFeedbackBean) {
                        dismiss();
                        // On success the toast shows, the screen finishes and a FeedbackEvent(1)
                        // is posted for listeners; on failure the screen stays open with the
                        // server message and the selection is kept for another try.
                        if (addFeedbackBean.success()) {
                            showToast(addFeedbackBean.msg());
                            finish();
                            RxBus.getDefault().post(new FeedbackEvent(1));
                        } else {
                            showToast(addFeedbackBean.msg());
                        }
                    }
                });
        addSubscrebe(subscribe);
    }

    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }

    /**
     * 6.0以上运行时权限申请
     */
    private void requestPermission() {
        //Android6.0需要动态获取权限
        if (Build.VERSION.SDK_INT >= 23) {
            // If either permission is missing, both are requested together. The picker opens right
            // away only when both are already held, or on systems below API 23.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        PHOTO_REQUEST_CODE);
            } else {
                selectPhoto();
            }
        } else {
            selectPhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PHOTO_REQUEST_CODE) {
            // An empty grantResults array leaves granted false and counts as a denial. Example: on
            // API 33 with storage denied and camera granted, granted stays true and the picker
            // opens.
            boolean granted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                // From Android 13 on, storage is never granted to this target and the picker needs none.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !(Build.VERSION.SDK_INT >= 33 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]))) {
                    granted = false;
                }
            }
            if (granted) {
                selectPhoto();
            } else {
                Toast.makeText(this, "需要授予权限才可拍照", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addPhotoView() {
        selectPhoto = new PhotoBitmapSelect(this) {
            @Override
            public void onStartActivityForResult(Intent intent, int requestCode) {
                AddFeedbackActivity.this.startActivityForResult(intent, requestCode);
            }
        };
        addPhoto();
    }


    /**
     * 添加照片
     */
    private void addPhoto() {
        if (listImg.size() < 9) {
            // Dims the window to 60% opacity while the popup is showing; the dismiss listener
            // restores full opacity.
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.6f;
            getWindow().setAttributes(lp);
            selectPhoto.showPopupSelect(mGridImage);
            selectPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Picker results are appended rather than replacing the list, so repeated launches add up
        // to the nine-image cap set in selectPhoto.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            mSelected.addAll(Matisse.obtainResult(data));
            Log.d("Matisse", "mSelected: " + mSelected);
            showGridPhoto(mSelected);
        }

    }

    public void showGridPhoto(List<Uri> bmppath) {
        initSelect();

        // The grid is made visible as soon as at least one image is present.
        if (bmppath.size() > 0){
            mGridImage.setVisibility(View.VISIBLE);
        }
        mAdapter.setData(bmppath);
    }

    @Override
    public void setDelImage(int posistion) {
        // posistion is the adapter index, which matches the index in mSelected because the adapter
        // is always given mSelected itself.
        mSelected.remove(posistion);
        if(mSelected.size() < 9){
            mSelectPhoto.setVisibility(View.VISIBLE);
        }
        mAdapter.setData(mSelected);
    }
}
