/*
 * Shows and edits the user's profile. init subscribes to two RxBus events and then loads the
 * profile from the server with the stored access token. Nickname, address and photo edits all go
 * through update, which shows the loading dialog and runs a callback only when the server reports
 * success. The nickname arrives from ReviseNeeknamePopup as an event, the address from a city
 * picker and the photo from Matisse via onActivityResult, while a mobile change arrives as an
 * UpdateInfoEvent. Successful nickname and address changes are written into UserBean and saved, so
 * the cached user matches the server.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lljjcoder.citypickerview.widget.CityPicker;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.bean.UserInfoBean;
import com.selnolix.safe.kangjia.user.event.ReviseNeeknameEvent;
import com.selnolix.safe.kangjia.user.event.UpdateInfoEvent;
import com.selnolix.safe.kangjia.user.event.UpdatePhotoEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.kangjia.user.widget.ReviseNeeknamePopup;
import com.selnolix.safe.utils.PictureUtils;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.squareup.picasso.Picasso;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;

/**
 * 个人资料: photo, nickname, mobile and address, and the account, help and about pages.
 */
public class UserDetailActivity extends BaseActivity {
    /**
     * The request code that onActivityResult matches to recognise the Matisse picker's result.
     */
    private static final int REQUEST_PHOTO = 102;

    @BindView(R.id.img_photo)
    CircleImageView mImgPhoto;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_mobile)
    TextView mTvMobile;
    @BindView(R.id.tv_address)
    TextView mTvAddress;

    /**
     * URL of the photo last shown. It is null until the first load, which lets loadInfo tell the
     * initial load apart from a reload after an upload.
     */
    private String mHeadPic;

    public static void toActivity(Context context) {
        context.startActivity(new Intent(context, UserDetailActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    public void init() {
        setTitleText(R.string.user_detail);
        // The popup reports either a validation message (isError) or the new name; only a name
        // triggers a server request.
        addRxBusSubscribe(ReviseNeeknameEvent.class, event -> {
            if (event.isError()) {
                showToast(event.getText());
            } else {
                update(RetrofitHelper.getInstance().updateNeekname(getToken(), event.getText()), () -> {
                    mTvNickname.setText(event.getText());
                    UserBean.getInstance().setNickname(event.getText());
                    UserBean.getInstance().save();
                    // Type 1 marks a nickname change for other subscribers; this screen's own
                    // UpdateInfoEvent handler reacts only to type 2, so it ignores this post.
                    RxBus.getDefault().post(new UpdateInfoEvent(event.getText(), 1));
                });
            }
        });
        addRxBusSubscribe(UpdateInfoEvent.class, event -> {
            // Type 2 carries the new mobile; only the label is updated here, with no server call.
            if (event.getType() == 2) {
                mTvMobile.setText(event.getInfo());
            }
        });
        loadInfo();
    }

    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }

    /** Shows the profile; a photo that differs from the one shown is loaded and announced. */
    private void loadInfo() {
        addSubscrebe(RetrofitHelper.getInstance().getUserInfo(getToken())
                .compose(RxUtil.<DataInfo<UserInfoBean>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<UserInfoBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<UserInfoBean> info) {
                        if (!info.success()) {
                            showToast(info.msg());
                            return;
                        }
                        UserInfoBean user = info.data();
                        mTvNickname.setText(user.getNickname());
                        mTvMobile.setText(user.getMobile());
                        mTvAddress.setText(user.getAddress());
                        // On the first load mHeadPic is null, so no event is posted. After an
                        // upload, an old "a.jpg" differs from a new "b.jpg", so UpdatePhotoEvent
                        // lets other screens refresh; the same URL posts nothing.
                        if (mHeadPic != null && !TextUtils.equals(mHeadPic, user.getHead_pic())) {
                            RxBus.getDefault().post(new UpdatePhotoEvent(user.getHead_pic()));
                        }
                        mHeadPic = user.getHead_pic();
                        // A null or empty URL leaves whatever image is already shown.
                        if (!TextUtils.isEmpty(mHeadPic)) {
                            Picasso.get().load(mHeadPic).error(R.mipmap.ic_default_photo).into(mImgPhoto);
                        }
                    }
                }));
    }

    /** Sends a profile change; on success runs done and toasts. */
    private void update(Observable<DataInfo> request, Runnable done) {
        showLoadingDialog();
        addSubscrebe(request.compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo info) {
                        dismiss();
                        if (info.success()) {
                            // done runs before the toast and only when success() is true; on an
                            // error or a rejection nothing local changes.
                            done.run();
                            showToast(R.string.revise_success);
                        } else {
                            showToast(info.msg());
                        }
                    }
                }));
    }

    @OnClick({R.id.re_photo, R.id.re_nickname, R.id.re_mobile, R.id.re_address, R.id.re_password, R.id.re_feedback,
            R.id.re_problem, R.id.re_version, R.id.re_protocol, R.id.re_use_protocol, R.id.re_privacy, R.id.re_app_info,
            R.id.re_connect_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.re_photo:
                // Exactly one image is picked, from the gallery or the camera; camera shots go
                // through the given FileProvider authority, and the result returns through
                // onActivityResult with REQUEST_PHOTO.
                Matisse.from(this)
                        .choose(MimeType.ofImage())
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.kangjia.fileProvider"))
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .imageEngine(new PicassoEngine())
                        .forResult(REQUEST_PHOTO);
                break;
            case R.id.re_nickname:
                ReviseNeeknamePopup popup = new ReviseNeeknamePopup(this);
                // The popup is filled with the nickname currently shown, so the user edits it
                // rather than retyping it.
                popup.setName(mTvNickname.getText().toString());
                popup.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
            case R.id.re_mobile:
                ReviseMobileActivity.toActivity(this);
                break;
            case R.id.re_address:
                selectAddress();
                break;
            case R.id.re_password:
                RevisePasswordActivity.toActivity(this);
                break;
            case R.id.re_feedback:
                FeedBackActivity.toActivity(this);
                break;
            case R.id.re_problem:
                Problemctivity.toActivity(this);
                break;
            case R.id.re_version:
                VersionActivity.toActivity(this);
                break;
            case R.id.re_protocol:
                ProtrocolActivity.toActivity(this);
                break;
            case R.id.re_use_protocol:
                UseProtrocolActivity.toActivity(this);
                break;
            case R.id.re_privacy:
                PrivacyActivity.toActivity(this);
                break;
            case R.id.re_app_info:
                AppIncroductionActivity.toActivity(this);
                break;
            case R.id.re_connect_address:
                ConnectAddressActivity.toActivity(this);
                break;
            default:
                break;
        }
    }

    private void selectAddress() {
        CityPicker cityPicker = new CityPicker.Builder(this)
                .title(getString(R.string.user_address))
                .province(getString(R.string.province))
                .city(getString(R.string.city))
                .district(getString(R.string.district))
                .build();
        cityPicker.show();
        cityPicker.setOnCityItemClickListener(citySelected -> {
            // Province, city and district are joined with no separator, so "A", "B" and "C" become
            // "ABC", and that exact string is sent and saved.
            final String address = citySelected[0] + citySelected[1] + citySelected[2];
            update(RetrofitHelper.getInstance().updateAddress(getToken(), address), () -> {
                mTvAddress.setText(address);
                UserBean.getInstance().setAddress(address);
                UserBean.getInstance().save();
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled picker are ignored.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK) {
            return;
        }
        List<Uri> picked = Matisse.obtainResult(data);
        // An empty selection uploads nothing.
        if (picked.isEmpty()) {
            return;
        }
        // PictureUtils copies a content Uri into a cache file, so the upload always has a real
        // file to send.
        File file = new File(PictureUtils.getPathFromUri(this, picked.get(0)));
        // The server receives the image as a multipart field named "head_pic".
        MultipartBody.Part part = MultipartBody.Part.createFormData("head_pic", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        // After the upload loadInfo fetches the profile again instead of setting the image
        // directly; because mHeadPic is already set, a changed URL also posts UpdatePhotoEvent.
        update(RetrofitHelper.getInstance().updatePhoto(getToken(), part), this::loadInfo);
    }
}
