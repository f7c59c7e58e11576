/*
 * Shows the personal-center screen: nickname, masked phone number, avatar, and the device, gateway
 * and shared-device counts, plus rows that open other screens or popups. Profile data comes from
 * getUserInfo. It fetches the profile with the current access token, copies the fields into the
 * UserBean singleton and saves it, then fills the views through setUserInfo. init runs from
 * onCreateView after the views are bound. It does a first fetch and subscribes to bus events, most
 * of which fetch again, while UpdateInfoEvent patches the name or phone text directly. Becoming
 * visible again also refetches.
 */
package com.selnolix.safe.kangjia.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseFragment;
import com.selnolix.safe.kangjia.bean.AboutUrlBean;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.ServiceBean;
import com.selnolix.safe.kangjia.event.RefreshGatewayDataEvent;
import com.selnolix.safe.kangjia.event.UpdataUserDevNumberEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.message.ShareMessageEvent;
import com.selnolix.safe.kangjia.user.activity.FlowCardActivity;
import com.selnolix.safe.kangjia.user.activity.InstallRegisterActivity;
import com.selnolix.safe.kangjia.user.activity.LockPwdActivity;
import com.selnolix.safe.kangjia.user.activity.ShareMachineActivity;
import com.selnolix.safe.kangjia.user.activity.UserDetailActivity;
import com.selnolix.safe.kangjia.user.activity.UserGatewayListActivity;
import com.selnolix.safe.kangjia.user.bean.UserInfoBean;
import com.selnolix.safe.kangjia.user.event.DelGatewayEvent;
import com.selnolix.safe.kangjia.user.event.ServiceEvent;
import com.selnolix.safe.kangjia.user.event.ShareEvent;
import com.selnolix.safe.kangjia.user.event.UpdateInfoEvent;
import com.selnolix.safe.kangjia.user.event.UpdatePhotoEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.kangjia.user.widget.ServicePopup;
import com.selnolix.safe.kangjia.user.widget.ShareAppPopup;
import com.selnolix.safe.utils.CacheUtils;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 个人中心 fragment
 *
 */
public class UserFragment extends BaseFragment {

    /**
     * Holds the ButterKnife binding made in onCreateView so that onDestroyView can release it.
     */
    private Unbinder mUnbinder;
    @BindView(R.id.user_photo)
    CircleImageView mUserPhoto;
    @BindView(R.id.tv_neekname)
    TextView mTvNeekname;
    @BindView(R.id.tv_phone_number)
    TextView mTvPhoneNumber;
    @BindView(R.id.re_install)
    RelativeLayout mReInstall;
    @BindView(R.id.tv_has_new_flowcard)
    TextView mTvHasNewFlowcard;
    private ViewGroup mView;
    /**
     * Avatar address last passed to setUserInfo, used to skip reloading the photo when it has not
     * changed; it starts as an empty string, so an empty head_pic on the first fetch loads
     * nothing.
     */
    private String urlPic = "";
    /**
     * Re-read from LoginUserBean on every getUserInfo call, so a refreshed login token is picked
     * up by the next fetch.
     */
    private String token;
    @BindView(R.id.tv_device_number)
    TextView tvDeviceNumber;
    @BindView(R.id.tv_gateway_number)
    TextView tvGatewayNumber;
    @BindView(R.id.tv_share_number)
    TextView tvShareNumber;
    @BindView(R.id.re_device)
    LinearLayout reDevice;
    @BindView(R.id.user_layout)
    LinearLayout userLayout;
    /**
     * Kept in a field, but each share click builds a new popup and replaces it.
     */
    private ShareAppPopup shareAppPopup;
    @BindView(R.id.img_set)
    ImageView imgSet;

    /**
     * Takes no arguments; all data is fetched after the view is created.
     */
    public static UserFragment newInstance() {
        UserFragment fragment = new UserFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (ViewGroup) inflater.inflate(R.layout.fragment_user, container, false);
        // Binding must happen before init, because the first fetch and the bus handlers write into
        // the bound views.
        mUnbinder = ButterKnife.bind(this, mView);
        init();
        return mView;
    }

    @Override
    public void init() {
        super.init();
        // Initial fetch; the bus subscriptions below keep the screen current afterwards.
        getUserInfo();
        initUpdateInfoRxBus();
        // A ServiceEvent looks up the service phone number and opens the dialer, the same as the
        // service popup flow.
        addRxBusSubscribe(ServiceEvent.class, new Action1<ServiceEvent>() {
            @Override
            public void call(ServiceEvent serviceEvent) {
                initService();
            }
        });
        addRxBusSubscribe(ShareMessageEvent.class, new Action1<ShareMessageEvent>() {
            @Override
            public void call(ShareMessageEvent shareMessageEvent) {
                // The red dot is shown only when the title is exactly the flow-order one; a
                // shared-device title, or any other title, leaves it unchanged.
                if (!shareMessageEvent.getTitle().equals("共享设备")
                        && shareMessageEvent.getTitle().equals("流量订单")) {
                    //显示红点
                    mTvHasNewFlowcard.setVisibility(View.VISIBLE);
                }
            }
        });
        // A gateway refresh or deletion changes the counts, so the whole profile is fetched again.
        addRxBusSubscribe(RefreshGatewayDataEvent.class, new Action1<RefreshGatewayDataEvent>() {
            @Override
            public void call(RefreshGatewayDataEvent refreshGatewayDataEvent) {
                getUserInfo();
            }
        });
        addRxBusSubscribe(DelGatewayEvent.class, new Action1<DelGatewayEvent>() {
            @Override
            public void call(DelGatewayEvent eEvent) {
                getUserInfo();
            }
        });
    }

    /**
     * Requests the service list with argument 0 and opens the dialer for the first entry's number;
     * on a failure the same toast as a failed profile fetch is shown.
     */
    private void initService() {
        showLoadingDialog();
        Subscription s = RetrofitHelper.getInstance().getService(0)
                .compose(RxUtil.rxSchedulerHelper())//线程调度
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<ServiceBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFaile();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<ServiceBean>> serviceInfo) {
                        dismiss();
                        // An empty list does nothing, so get(0) is reached only when size is above
                        // zero; ACTION_DIAL fills in the number in the dialer without placing the
                        // call.
                        if (serviceInfo.success()) {
                            if (serviceInfo.data().size > 0) {
                                Intent intent2 = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + serviceInfo.data().list.get(0).getTel()));
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent2);
                            }
                        } else {
                            showToast(serviceInfo.msg());
                        }
                    }
                });
        addSubscrebe(s);
    }

    /**
     * Subscribes the handlers that react to profile edits, photo changes, sharing changes and
     * device-count changes made on other screens.
     */
    private void initUpdateInfoRxBus() {
        addRxBusSubscribe(UpdateInfoEvent.class, new Action1<UpdateInfoEvent>() {
            @Override
            public void call(UpdateInfoEvent updateInfoEvent) {
                // Type 1 replaces the nickname and type 2 the phone number, which is masked the
                // same way as fetched data; any other type is ignored.
                if (updateInfoEvent.getType() == 1) {
                    mTvNeekname.setText(updateInfoEvent.getInfo());
                }
                if (updateInfoEvent.getType() == 2) {
                    mTvPhoneNumber.setText(hidePhoneNumber(updateInfoEvent.getInfo()));
                }
            }
        });
        addRxBusSubscribe(UpdatePhotoEvent.class, new Action1<UpdatePhotoEvent>() {
            @Override
            public void call(UpdatePhotoEvent updatePhotoEvent) {
                // A locally cached copy of the avatar is used first; otherwise a non-empty address
                // is loaded from the network and also saved locally, so later loads can use the
                // cached file. An empty address leaves the photo unchanged.
                if (CacheUtils.checkFileExist(updatePhotoEvent.getHead_pic())) {
                    Picasso.get()
                            .load(CacheUtils.getFile(updatePhotoEvent.getHead_pic()))
                            .error(R.mipmap.ic_default_photo)
                            .placeholder(R.mipmap.ic_default_photo)
                            .into(mUserPhoto);
                } else if (!TextUtils.isEmpty(updatePhotoEvent.getHead_pic())) {
                    Picasso.get()
                            .load(updatePhotoEvent.getHead_pic())
                            .error(R.mipmap.ic_default_photo)
                            .placeholder(R.mipmap.ic_default_photo)
                            .into(mUserPhoto);
                    //存到本地
                    CacheUtils.saveFile(updatePhotoEvent.getHead_pic(), getActivity());
                }
                // The full refetch still runs afterwards, so the counts and the cached UserBean
                // match the server.
                getUserInfo();
            }
        });
        addRxBusSubscribe(ShareEvent.class, new Action1<ShareEvent>() {
            @Override
            public void call(ShareEvent shareEvent) {
                getUserInfo();
            }
        });
        addRxBusSubscribe(UpdataUserDevNumberEvent.class, new Action1<UpdataUserDevNumberEvent>() {
            @Override
            public void call(UpdataUserDevNumberEvent updataUserDevNumberEvent) {
                getUserInfo();
            }
        });
    }

    //重新显示时刷新用户信息数据
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches only when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            getUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields must not be used.
        mUnbinder.unbind();
    }

    /**
     * Runs on every refresh trigger; each call adds a new subscription through addSubscrebe. On a
     * failed request a toast is shown, and on an unsuccessful response the server message is shown
     * and the views keep their old values.
     */
    private void getUserInfo() {
        token = LoginUserBean.getInstance().getAccess_token();
        Subscription subscription = RetrofitHelper.getInstance().getUserInfo(token)
                .compose(RxUtil.rxSchedulerHelper())//线程调度
                .subscribe(new CommonSubscriber<DataInfo<UserInfoBean>>() {
                    //网络请求失败
                    @Override
                    public void onError(Throwable e) {
                        doFaile();
                    }

                    @Override
                    public void onNext(DataInfo<UserInfoBean> userInfo) {
                        // UserBean is filled and saved before the views are updated, so other
                        // screens that read UserBean see the same data this screen shows.
                        if (userInfo.success()) {
                            UserBean.getInstance().setNickname(userInfo.data().getNickname());
                            UserBean.getInstance().setHead_pic(userInfo.data().getHead_pic());
                            UserBean.getInstance().setId(userInfo.data().getId());
                            UserBean.getInstance().setType(userInfo.data().getType());
                            UserBean.getInstance().setAddress(userInfo.data().getAddress());
                            UserBean.getInstance().setMobile(userInfo.data().getMobile());
                            UserBean.getInstance().setIs_phone_alarm(userInfo.data().isIs_phone_alarm());
                            UserBean.getInstance().setIs_sms_alarm(userInfo.data().isIs_sms_alarm());
                            UserBean.getInstance().setIs_operate_device_auth(userInfo.data().isIs_operate_device_auth());
                            UserBean.getInstance().setHas_device_auth_password(userInfo.data().isHas_device_auth_password());
                            UserBean.getInstance().save();
                            setUserInfo(userInfo);
                        } else {
                            showToast(userInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void showError(String message) {
        UIUtils.displayToast(message);
    }

    private void doFaile() {
        UIUtils.displayToast(getString(R.string.faile_userinfo));
    }

    /**
     * Does nothing when the response has no data. Empty counts are shown as "- -". The avatar is
     * reloaded only when its address differs from urlPic: a cached file is preferred; a non-empty
     * address is saved and then loaded; an empty one shows the default photo.
     */
    private void setUserInfo(DataInfo<UserInfoBean> userInfo) {
        if (userInfo.data() != null) {
            mTvNeekname.setText(userInfo.data().getNickname());
            mTvPhoneNumber.setText(hidePhoneNumber(userInfo.data().getMobile()));
            tvDeviceNumber.setText(TextUtils.isEmpty(userInfo.data().getDevice_count()) ? "- -" : userInfo.data().getDevice_count());
            tvGatewayNumber.setText(TextUtils.isEmpty(userInfo.data().getGateway_count()) ? "- -" : userInfo.data().getGateway_count());
            tvShareNumber.setText(!TextUtils.isEmpty(userInfo.data().getShare_device_count()) ? userInfo.data().getShare_device_count() : "- -");
            if (!TextUtils.equals(userInfo.data().getHead_pic(), urlPic == null ? "" : urlPic)) {
                if (CacheUtils.checkFileExist(userInfo.data().getHead_pic())) {
                    Picasso.get().load(CacheUtils.getFile(userInfo.data().getHead_pic())).error(R.mipmap.ic_default_photo).into(mUserPhoto);
                } else if (!TextUtils.isEmpty(userInfo.data().getHead_pic())) {
                    CacheUtils.saveFile(userInfo.data().getHead_pic(), getActivity());
                    Picasso.get().load(userInfo.data().getHead_pic()).error(R.mipmap.ic_default_photo).into(mUserPhoto);
                } else {
                    mUserPhoto.setImageResource(R.mipmap.ic_default_photo);
                }
            }
            // Updated even when the photo was not reloaded, so the next fetch compares against the
            // latest address.
            urlPic = userInfo.data().getHead_pic();
            // A user type of "0" hides the install-registration row; any other value shows it.
            if (userInfo.data().getType().equals("0")) {
                //不显示安装登记
                mReInstall.setVisibility(View.GONE);
            } else {
                //显示安装登记
                mReInstall.setVisibility(View.VISIBLE);
            }
        }
    }


    //2131297493: 绑定了点击但没有对应分支的控件
    @OnClick({R.id.img_set, 2131297493, R.id.re_gateway, R.id.re_pwd, R.id.re_device, R.id.re_service, R.id.re_install, R.id.re_share_machine, R.id.re_share_app, R.id.re_flow_card})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_set:
                UserDetailActivity.toActivity(getContext());
                break;
            case R.id.re_gateway:
                UserGatewayListActivity.toActivity(getContext());
                break;
            case R.id.re_pwd:
                LockPwdActivity.toActivity(getContext());
                break;
            // Casts the host to MainActivity, so this fragment must be hosted there; switching to
            // menu item 1 takes the user to the device tab.
            case R.id.re_device:
                ((MainActivity) getActivity()).menuItemClicked(1);
                break;
            case R.id.re_service:
                showService();
                break;
            case R.id.re_install:
                InstallRegisterActivity.toActivity(getContext());
                break;
            case R.id.re_share_machine:
                ShareMachineActivity.toActivity(getContext());
                break;
            case R.id.re_share_app:
                getUrls();
                break;
            // The red dot set by the flow-order message event is cleared as soon as the row is
            // tapped, before the screen opens.
            case R.id.re_flow_card:
                //清空红点
                mTvHasNewFlowcard.setVisibility(View.GONE);
                FlowCardActivity.toActivity(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Dims the activity window to alpha 0.7 while the service popup is centered over user_layout;
     * the dismiss listener restores alpha 1 and clears the dim flag.
     */
    private void showService() {
        ServicePopup servicePopup = new ServicePopup(getContext());
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        servicePopup.showAtLocation((View) getActivity().findViewById(R.id.user_layout), Gravity.CENTER, 0, 0);
        servicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Fetches the share link data first; the share popup opens only when the response succeeds,
     * otherwise the server message is shown.
     */
    private void getUrls() {
        showLoadingDialog();
        Subscription s = RetrofitHelper.getInstance().getAboutUrls()
                .compose(RxUtil.rxSchedulerHelper())//线程调度
                .subscribe(new CommonSubscriber<DataInfo<AboutUrlBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<AboutUrlBean> aboutUrlInfo) {
                        dismiss();
                        if (aboutUrlInfo.success()) {
                            //展示分享窗口
                            showShareApp(aboutUrlInfo.data().getShare_url().getUrl(),
                                    aboutUrlInfo.data().getShare_url().getTitle(),
                                    aboutUrlInfo.data().getShare_url().getContent(),
                                    aboutUrlInfo.data().getShare_url().getPic());
                        } else {
                            showToast(aboutUrlInfo.msg());
                        }
                    }
                });
        addSubscrebe(s);
    }

    /**
     * Builds the share popup from the fetched url, title, content and picture, shows it at the
     * bottom of user_layout, and dims the window the same way as showService until the popup is
     * dismissed.
     */
    private void showShareApp(String url, String title, String content, String pic) {
        shareAppPopup = new ShareAppPopup(getContext(), url, title, content, pic);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
        shareAppPopup.showAtLocation((View) getActivity().findViewById(R.id.user_layout), Gravity.BOTTOM, 0, 0);
        shareAppPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Returns an empty string for a null or empty number and returns any number whose length is
     * not 11 unchanged.
     */
    private String hidePhoneNumber(String phone) {
        String user_hid = "******";
        String playNum = "";
        if (!TextUtils.isEmpty(phone)) {
            if ((phone.length() == 11)) {
                // Keeps the first two and last four digits around six asterisks, so "13812345678"
                // becomes "13" + "******" + "5678", that is "13******5678"; the digits at indexes
                // 2 to 6 are dropped.
                playNum = phone.substring(0, 2) + user_hid + phone.substring(7, 11);
            } else {
                playNum = phone;
            }
        }
        return playNum;
    }
}
