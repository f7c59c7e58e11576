/*
 * Shows the user chosen to receive a share and the devices chosen for it, collects settings for
 * each device, and submits the share. Each ShareDevPreEvent received over the bus replaces or adds
 * the entry for its device in shareDevPreEventList. Tapping a device row opens
 * ShareDevPermissionActivity with that stored entry, if there is one. On resume, when any selected
 * device has model KE01 or KE02, a token request for the recipient's account code runs and sets
 * isGetCatEyeToken. Pressing complete builds comma-joined id, push and record-user strings in
 * device order and posts them with share; on success it binds each KE01/KE02 device through
 * addUserDoorbellBind and opens the result screen.
 */
package com.selnolix.safe.kangjia.sharedev.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.entity.AddBindUserRequest;
import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DeviceShareUserBean;
import com.selnolix.safe.kangjia.bean.UserSearchBean;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.ShareDevPreEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.event.ShareEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.CacheUtils;
import com.selnolix.safe.utils.CircleTransform;
import com.selnolix.safe.utils.EncryptUtils;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class AddShareDevActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.activity_add_share_dev_img_user_pic)
    ImageView mImgUserPic;
    @BindView(R.id.activity_add_share_dev_tv_name)
    TextView mTvName;
    @BindView(R.id.activity_add_share_dev_tv_phone)
    TextView mTvPhone;
    @BindView(R.id.activity_add_share_dev_rv_dev)
    RecyclerView mRvDev;
    /**
     * Recipient read from the intent in init; it may be null, in which case the header stays empty
     * and both onResume and the complete button do nothing.
     */
    UserSearchBean userSearchBean;
    /**
     * Rebuilt on each shareMachine call with the selected devices whose model is KE01 or KE02, and
     * read by addCatEyeUser after a successful share.
     */
    private List<DeviceInfo> mCatEyeInfos = new ArrayList<>();  //包含猫眼机的集合
    /**
     * Holds one entry per device id, because the bus callback replaces an existing entry with the
     * same id instead of appending; lookups can therefore stop at the first match.
     */
    private List<ShareDevPreEvent> shareDevPreEventList = new ArrayList<>();
    /**
     * Set only by the getCatEyeToken callbacks. While it is false, onResume retries the token
     * request and shareMachine refuses to share KE01/KE02 devices.
     */
    private boolean isGetCatEyeToken = false;  //添加猫眼机获取Token

    /**
     * Both extras go into the intent by key and init reads them back with the same keys, so a key
     * change must be made in both places.
     */
    public static void toActivity(Context context, UserSearchBean userSearchBean,
                                  ArrayList<DeviceInfo> checkDeviceInfos) {
        Intent intent = new Intent(context, AddShareDevActivity.class);
        intent.putExtra("userSearchBean", userSearchBean);
        intent.putExtra("checkDeviceInfos", checkDeviceInfos);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_share_dev;
    }

    /**
     * Comma-joined request fields filled by getAllShareDate; position k in each string refers to
     * the same device, the k-th entry of checkDeviceInfos.
     */
    private String deviceIds;
    private String isPushs;
    private String recordUserIds;
    private ArrayList<DeviceInfo> checkDeviceInfos;

    @Override
    public void init() {
        userSearchBean = getIntent().getParcelableExtra("userSearchBean");
        checkDeviceInfos = getIntent().getParcelableArrayListExtra("checkDeviceInfos");
        tvTitle.setVisibility(View.GONE);
        tvRight.setText(R.string.common_complete);
        tvRight.setTextColor(getResources().getColor(R.color.text_blue));
        tvRight.setVisibility(View.VISIBLE);
        if (null != userSearchBean) {
            mTvName.setText(userSearchBean.getNickname());
            mTvPhone.setText(userSearchBean.getMobile());
            if (!TextUtils.isEmpty(userSearchBean.getHead_pic())) {
                Picasso.get().load(userSearchBean.getHead_pic())
                        .transform(new CircleTransform()).into(mImgUserPic);
            }
        }
        commonAdapter = new CommonAdapter<DeviceInfo>(this, checkDeviceInfos,
                R.layout.adapter_add_share_dev) {
            @Override
            public void convert(ViewHolder viewHolder, final DeviceInfo deviceInfo) {
                viewHolder.setText(R.id.adapter_add_share_dev_tv_name, deviceInfo.device_name);
                viewHolder.setText(R.id.adapter_add_share_dev_tv_type, deviceInfo.type.name);
                // The permission label shows on exactly the rows the click handler below accepts:
                // it is hidden only when is_must_call is 1 and is_record is 0.
                viewHolder.setVisible(R.id.adapter_add_share_dev_tv_premission,
                        deviceInfo.type.is_must_call == 0 || deviceInfo.type.is_record == 1);

                final ImageView imgPic = viewHolder
                        .getView(R.id.adapter_add_share_dev_img_pic);
                // A locally cached copy of the picture is used when present; otherwise the URL is
                // loaded with a default-photo fallback and saveFile is called so later binds can
                // use the cached copy.
                if (CacheUtils.checkFileExist(deviceInfo.type.device_share_pic)){
                    Picasso.get().load(CacheUtils.getFile(deviceInfo.type.device_share_pic))
                            .transform(new CircleTransform()).into(imgPic);
                }else if (!TextUtils.isEmpty(deviceInfo.type.device_share_pic)) {
                    Picasso.get().load(deviceInfo.type.device_share_pic)
                            .error(R.mipmap.ic_default_photo)
                            .transform(new CircleTransform())
                            .into(imgPic);
                    CacheUtils.saveFile(deviceInfo.type.device_share_pic, mActivity);
                }

                viewHolder.setOnClickListener(R.id.adapter_add_share_dev_rl_dev, new View.
                        OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows without the permission label ignore taps.
                        if (deviceInfo.type.is_must_call == 1 && deviceInfo.type.is_record == 0) {
                            return;
                        }
                        // Passes the stored settings for this device, or null when none have been
                        // received yet.
                        ShareDevPreEvent shareDevPreEvent = null;
                        int size = shareDevPreEventList.size();
                        for (int i = 0; i < size; i++) {
                            if (shareDevPreEventList.get(i).getDevice_id().equals(deviceInfo.id)) {
                                shareDevPreEvent = shareDevPreEventList.get(i);
                                break;
                            }
                        }
                        ShareDevPermissionActivity.toActivity(mActivity, userSearchBean,
                                deviceInfo, shareDevPreEvent);
                    }
                });
            }
        };
        mRvDev.setLayoutManager(new LinearLayoutManager(this));
        mRvDev.setAdapter(commonAdapter);
        // Keeps only the latest settings per device: two events for device 5 leave one entry,
        // which holds the second event.
        addRxBusSubscribe(ShareDevPreEvent.class, new Action1<ShareDevPreEvent>() {
            @Override
            public void call(ShareDevPreEvent shareDevPreEvent) {

                int size = shareDevPreEventList.size();
                boolean isHave = false;
                for (int i = 0; i < size; i++) {
                    if (shareDevPreEventList.get(i).getDevice_id().equals(shareDevPreEvent.
                            getDevice_id())) {
                        shareDevPreEventList.set(i, shareDevPreEvent);
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    shareDevPreEventList.add(shareDevPreEvent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume until a token request succeeds, so coming back to this screen
        // retries after a failure. The flag is set asynchronously, so a request may still be
        // pending when the user presses complete.
        if (null != checkDeviceInfos && null != userSearchBean && !isGetCatEyeToken) {
            checkCatEye();
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                if (null != checkDeviceInfos && null != userSearchBean) {
                    //分享设备
                    shareMachine();
                }
                break;
        }
    }

    /**
     * 获取领取机的权限信息
     */
    private void getAllShareDate() {
        // Resets the three strings, appends one comma-terminated item per device and then strips
        // the last comma. Example: devices 5 and 9, with an event for 5 (is_push 0, one recording
        // user 7) and none for 9, give deviceIds "5,9", isPushs "0,1" and recordUserIds "0_7,-1".
        // The substring calls need at least one device, which shareMachine checks before calling.
        deviceIds = "";
        isPushs = "";
        recordUserIds = "";
        int size = checkDeviceInfos.size();
        for (int i = 0; i < size; i++) {
            deviceIds = deviceIds + checkDeviceInfos.get(i).id + ",";
            getShareDate(checkDeviceInfos.get(i));
        }
        deviceIds = deviceIds.substring(0, deviceIds.length() - 1);
        isPushs = isPushs.substring(0, isPushs.length() - 1);
        recordUserIds = recordUserIds.substring(0, recordUserIds.length() - 1);
    }

    /**
     * 获取单个领取机的权限信息
     */
    private void getShareDate(DeviceInfo deviceInfo) {
        // Appends this device's push flag and record-user item, taken from the first event with
        // the same device id; a device with no event gets the defaults, push 1 and record -1.
        int size = shareDevPreEventList.size();
        boolean isHave = false;
        for (int i = 0; i < size; i++) {
            ShareDevPreEvent shareDevPreEvent = shareDevPreEventList.get(i);
            if (deviceInfo.id.equals(shareDevPreEvent.getDevice_id())) {
                isHave = true;
                //推送
                isPushs = isPushs + shareDevPreEvent.getIs_push() + ",";

                //留影机
                recordUserIds = recordUserIds +
                        getShareUserBeanList(shareDevPreEvent.getShareUserBeanList()) + ",";
                break;
            }
        }
        if (!isHave) {
            //推送
            isPushs = isPushs + "1,";
            //留影机
            recordUserIds = recordUserIds + "-1,";
        }
    }

    /**
     * 拼接留影机
     *
     * @param deviceShareUserBeanList 留影机用户集合
     */
    private String getShareUserBeanList(List<DeviceShareUserBean> deviceShareUserBeanList) {
        // A null list yields -1, the same value as a device with no settings. An empty list, or
        // one with no recording users, yields 0.
        if (null == deviceShareUserBeanList) {
            return "-1";
        }

        // Starts at 0 and appends _id for each user whose is_record is 1; for example, user 7
        // (recording) and user 8 (not recording) give "0_7".
        String recordUserIds = "0";
        int size = deviceShareUserBeanList.size();
        for (int i = 0; i < size; i++) {
            if (deviceShareUserBeanList.get(i).getIs_record() == 1) {
                recordUserIds = recordUserIds + "_" + deviceShareUserBeanList.get(i).getUser_id();
            }
        }
        return recordUserIds;

    }


    /**
     * 判断是否提含有猫眼机设备
     */
    private void checkCatEye() {
        // Needs non-null checkDeviceInfos and userSearchBean, which onResume ensures. Requests one
        // token for the recipient's account code when any selected device has model KE01 or KE02.
        int size = checkDeviceInfos.size();
        boolean hasCatEye = false;
        for (int i = 0; i < size; i++) {
            if (checkDeviceInfos.get(i).type.model.equals("KE01")
                    ||
                    checkDeviceInfos.get(i).type.model.equals("KE02")) {
                hasCatEye = true;
            }
        }
        if (hasCatEye) {
            getCatEyeToken(EncryptUtils.getCatEyeAccountCode(userSearchBean.getId()));
        }
    }

    /**
     * 添加猫眼机绑定
     */
    private void addCatEyeUser() {
        // Runs only after the server accepted the share. A failed bind is reported with a toast;
        // it does not change the result screen.
        int size = mCatEyeInfos.size();
        // Starts one bind request per matched device without waiting for any reply.
        for (int i = 0; i < size; i++) {
            addUserDoorbellBind(mCatEyeInfos.get(i).device_no);
        }
    }

    CommonAdapter<DeviceInfo> commonAdapter;

    /**
     * 分享设备
     */
    private void shareMachine() {
        // Cleared first so that repeated presses, for example after a failed share, do not add
        // duplicates.
        mCatEyeInfos.clear();
        StringBuilder sBuilder = new StringBuilder();
        if (checkDeviceInfos != null && checkDeviceInfos.size() > 0) {
            for (int i = 0; i < checkDeviceInfos.size(); i++) {
                sBuilder.append(checkDeviceInfos.get(i).id);
                if (i < checkDeviceInfos.size() - 1) {
                    sBuilder.append(",");
                }
                // In the same pass, devices with model KE01 or KE02 are collected so they can be
                // bound after the share.
                if (checkDeviceInfos.get(i).type.model.equals("KE01") ||
                        checkDeviceInfos.get(i).type.model.equals("KE02")) {
                    mCatEyeInfos.add(checkDeviceInfos.get(i));
                }
            }

            //需要添加猫眼机，但是没有获取到Token
            if (mCatEyeInfos.size() > 0 && !isGetCatEyeToken) {
                showToast(getString(R.string.please_choose_cat_eye_fail));
                return;
            }
            // Must run before the request is built, because share reads the three strings this
            // call fills.
            getAllShareDate();
            showLoadingDialog();
            Subscription subscribe = RetrofitHelper.getInstance()
                    .share(deviceIds, userSearchBean.getId(), isPushs, recordUserIds)
                    .compose(RxUtil.rxSchedulerHelper())
                    .subscribe(new CommonSubscriber<DataInfo>() {
                        @Override
                        public void onError(Throwable e) {
                            dismiss();
                            ShareResultActivity.toActivity(mActivity, false);
                        }

                        @Override
                        public void onNext(DataInfo shareDeviceBean) {
                            dismiss();
                            // Binds start, ShareEvent(1) is posted and this screen closes only on
                            // success. On failure or error the result screen opens over this one,
                            // which stays open so the user can retry.
                            if (shareDeviceBean.success()) {
                                //需要添加猫眼机
                                addCatEyeUser();

                                RxBus.getDefault().post(new ShareEvent(1));

                                ShareResultActivity.toActivity(mActivity, true);
                                finish();
                            } else {
                                showToast(shareDeviceBean.msg());
                                ShareResultActivity.toActivity(mActivity, false);
                            }
                        }
                    });
            addSubscrebe(subscribe);
        } else {
            showToast(getString(R.string.please_choose_device));
        }
    }

    /**
     * 添加猫眼机
     *
     * @param sn 猫眼机的序列号
     */
    public void addUserDoorbellBind(String sn) {
        // The bind pairs the logged-in user's id from UserBean with the device serial and the
        // recipient's account code, which is derived the same way as in checkCatEye.
        AddBindUserRequest request = new AddBindUserRequest(UserBean.getInstance().getCateye_userid()
                , sn, EncryptUtils.getCatEyeAccountCode(userSearchBean.getId()));
        HttpAction.getHttpAction().addUserDeviceBind(request, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onFailure(int code, String error) {
                showToast(error);
            }

            @Override
            public void onSuccess(Boolean added) {
            }
        });
    }

    /**
     * 获取猫眼机的对应的token
     *
     * @param id 分享用户的猫眼账号编码
     */
    public void getCatEyeToken(String id) {
        //请求获取访问TOKEN
        TokenRequest tokenRequest = new TokenRequest(id);
        // Only the outcome is kept: the token in the response is not stored, and a failure clears
        // the flag so the next onResume requests again.
        HttpAction.getHttpAction().getToken(tokenRequest, new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onFailure(int code, String error) {
                isGetCatEyeToken = false;
            }

            @Override
            public void onSuccess(TokenResponse tokenResponse) {
                isGetCatEyeToken = true;
            }
        });
    }

}
