/*
 * Shows one shared device and the users it is shared with, loading that list from the server in
 * pages and letting the user remove shares. The isSend extra chooses the mode: the sharer gets a
 * manage or delete button on each row plus an add button, while a recipient gets one top-right
 * delete that cancels their own share. getShareUser fills shareUserBeanList for the adapter. After
 * each successful load, checkCatEye fetches catEyeUserId and catEyeUsers for models KE01 and KE02,
 * and cancelShare later uses them to unbind through HttpAction. RxBus events from other screens
 * keep the list current.
 */
package com.selnolix.safe.kangjia.sharedev.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.entity.BindDoorbellUser;
import cn.garlefen.nimlib.entity.DoorbellRequest;
import cn.garlefen.nimlib.entity.RemoveBindUserRequest;
import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.entity.UserDoorbellRequest;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DeviceShareUserBean;
import com.selnolix.safe.kangjia.bean.ShareDevListBean;
import com.selnolix.safe.kangjia.bean.ShareListInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.EditSharePerEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.kangjia.user.event.CancelEvent;
import com.selnolix.safe.kangjia.user.event.ShareEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.CacheUtils;
import com.selnolix.safe.utils.CircleTransform;
import com.selnolix.safe.utils.EncryptUtils;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 描述：分享设备用户信息，包含操作
 */

public class ShareDevInfoActivity extends BaseActivity {

    @BindView(R.id.activity_share_dev_info_rl_dev)
    RelativeLayout mRlDev;
    @BindView(R.id.activity_share_dev_info_img_dev_pic)
    ImageView mImgDevPic;
    @BindView(R.id.activity_share_dev_info_tv_dev_name)
    TextView mTvDevName;
    @BindView(R.id.activity_share_dev_info_tv_dev_type)
    TextView mTvDevType;
    @BindView(R.id.activity_share_dev_info_rv_persons)
    RecyclerView mRvPersons;
    @BindView(R.id.activity_share_dev_info_refresh_persons)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.activity_share_dev_info_img_add)
    ImageView mImgAdd;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;

    /**
     * Page size sent with every list request; offset is the index of the first row of the page
     * being asked for.
     */
    final int LIST_SIZE = 50;
    int offset;

    /**
     * Backing list handed to the adapter and changed in place, so every change must be followed by
     * notifyDataSetChanged for rows to redraw.
     */
    List<DeviceShareUserBean> shareUserBeanList;
    CommonAdapter<DeviceShareUserBean> commonAdapter;

    /**
     * Device read from the intent in init; almost every method reads it, so it is null until init
     * has run.
     */
    ShareDevListBean shareDevListBean;
    private CommonPopupWindow commonPopupWindow;

    /**
     * Entry point for this screen: isSend true opens the sharer view and false the recipient view.
     * The bean is read back with getParcelableExtra, so it must be Parcelable.
     */
    public static void toActivity(Context context, ShareDevListBean shareDevListBean, boolean isSend) {
        Intent intent = new Intent(context, ShareDevInfoActivity.class);
        intent.putExtra("ShareDevListBean", shareDevListBean);
        intent.putExtra("isSend", isSend);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_dev_info;
    }

    @Override
    public void init() {
        shareDevListBean = getIntent().getParcelableExtra("ShareDevListBean");
        // A missing extra falls back to true, which is the sharer view.
        isSend = getIntent().getBooleanExtra("isSend", true);

        tvTitle.setText("");
        mTvDevName.setText(shareDevListBean.getDevice_name());
        mTvDevType.setText(shareDevListBean.getDevice_category_name());

        // Recipient view: shows a red delete label at top right and hides the add button, since a
        // recipient can only leave the share.
        if (!isSend) {
            tvRight.setText(R.string.common_del);
            tvRight.setTextColor(getResources().getColor(R.color.text_ren));
            tvRight.setVisibility(View.VISIBLE);
            mImgAdd.setVisibility(View.GONE);
        }

        // Uses the cached file when one exists for this picture; otherwise loads the URL and saves
        // it to the cache. An empty URL loads nothing, so the view keeps its layout image.
        if (CacheUtils.checkFileExist(shareDevListBean.getDevice_share_pic())) {
            Picasso.get().load(CacheUtils.getFile(shareDevListBean.getDevice_share_pic())).error(R.mipmap.ic_default_photo).into(mImgDevPic);
        } else {
            if (!TextUtils.isEmpty(shareDevListBean.getDevice_share_pic())) {
                Picasso.get().load(shareDevListBean.getDevice_share_pic()).error(R.mipmap.ic_default_photo).into(mImgDevPic);
                CacheUtils.saveFile(shareDevListBean.getDevice_share_pic(), this);
            }
        }

        // Created before the first request because getBindDoorbellUsers clears and refills it and
        // findCatEyeUseerId iterates it.
        catEyeUsers = new ArrayList<>();

        shareUserBeanList = new ArrayList<>();
        commonAdapter = new CommonAdapter<DeviceShareUserBean>(this, shareUserBeanList, R.layout.adapter_share_dev_info) {
            @Override
            public void convert(ViewHolder holder, final DeviceShareUserBean bean) {
                holder.setText(R.id.adapter_share_dev_info_tv_name, bean.getNickname());
                ImageView imageView = holder.getView(R.id.adapter_share_dev_info_img_pic);
                // With no head picture, the pending Picasso load is cancelled so that a recycled
                // row cannot later receive another user's image.
                if (!TextUtils.isEmpty(bean.getHead_pic())) {
                    Picasso.get()
                            .load(bean.getHead_pic())
                            .error(R.mipmap.ic_default_photo)
                            .transform(new CircleTransform())
                            .into(imageView);
                } else {
                    Picasso.get().cancelRequest(imageView);
                    imageView.setImageResource(R.mipmap.ic_default_photo);
                }

                if (isSend) {
                    holder.setVisible(R.id.adapter_share_dev_info_tv_main, false);
                    holder.setVisible(R.id.adapter_share_dev_info_tv_manager, true);
                    // The label is delete when is_must_call != 0 and is_record != 1, and manage
                    // otherwise. For example, is_must_call 1 and is_record 0 gives delete, while
                    // is_record 1 gives manage. The click handler below uses the same test, so
                    // label and action match.
                    holder.setText(R.id.adapter_share_dev_info_tv_manager, getString((shareDevListBean.getIs_must_call() != 0
                            && shareDevListBean.getIs_record() != 1) ? R.string.common_del : R.string.manage));
                    holder.setOnClickListener(R.id.adapter_share_dev_info_tv_manager, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (shareDevListBean.getIs_must_call() != 0 && shareDevListBean.getIs_record() != 1) {
                                // For KE01 or KE02, deleting waits until getCatEyeToken has set
                                // catEyeUserId, which keeps cancelShare from running before that
                                // id is known.
                                if ((shareDevListBean.getModel().equals("KE01") ||
                                        shareDevListBean.getModel().equals("KE02"))) {
                                    if (catEyeUserId == null) {
                                        showToast(R.string.please_update_cat_eye_delete_fail);
                                        return;
                                    }
                                }
                                showUserDialog(bean);
                            } else {
                                // Rows labelled manage open the permission editor for that user
                                // instead of deleting.
                                EditSharePermissionActivity.toActivity(mActivity, shareDevListBean, bean);
                            }
                        }
                    });

                } else {
                    holder.setVisible(R.id.adapter_share_dev_info_tv_manager, false);
                    // In the recipient view only the row with is_hold 1 shows the main tag, and
                    // the manage button is hidden on every row.
                    holder.setVisible(R.id.adapter_share_dev_info_tv_main, bean.getIs_hold() == 1);
                }
            }
        };
        mRvPersons.setLayoutManager(new LinearLayoutManager(this));
        mRvPersons.setAdapter(commonAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getShareUser(true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getShareUser(false);
            }
        });
        // Load-more stays off until a page comes back full; getShareUser switches it on and off.
        refreshLayout.setEnableLoadmore(false);
        addRxBusSubscribe(EditSharePerEvent.class, new Action1<EditSharePerEvent>() {
            @Override
            public void call(EditSharePerEvent editSharePerEvent) {
                // Events without a bean are ignored; otherwise the is_push flag is copied to the
                // first row whose user_id matches.
                if (editSharePerEvent.getBean() == null) return;
                for (int i = 0, size = shareUserBeanList.size(); i < size; i++) {
                    if (shareUserBeanList.get(i).getUser_id() == editSharePerEvent.getBean().getUser_id()) {
                        shareUserBeanList.get(i).setIs_push(editSharePerEvent.getBean().getIs_push());
                        break;
                    }
                }
            }
        });
        addRxBusSubscribe(CancelEvent.class, new Action1<CancelEvent>() {
            @Override
            public void call(CancelEvent cancelEvent) {
                // In the sharer view, a cancel with at most one row left closes the screen; every
                // other case reloads from the first page.
                if (isSend && shareUserBeanList.size() <= 1) {
                    finish();
                    return;
                }
                getShareUser(true);
            }
        });
        addRxBusSubscribe(ShareEvent.class, new Action1<ShareEvent>() {
            @Override
            public void call(ShareEvent shareEvent) {
                getShareUser(true);
            }
        });
        // Starts the first refresh, which calls getShareUser(true) through the refresh listener.
        refreshLayout.autoRefresh();
    }

    @OnClick({R.id.activity_share_dev_info_img_add, R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_share_dev_info_img_add:
                // ChoiceShareUserActivity takes a list of DeviceInfo, so the current device is
                // copied into a single-element list. The numeric device_id becomes a string.
                ArrayList<DeviceInfo> deviceList = new ArrayList<>();
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.id = shareDevListBean.getDevice_id() + "";
                deviceInfo.device_name = shareDevListBean.getDevice_name();
                deviceInfo.device_category_name = shareDevListBean.getDevice_category_name();
                deviceInfo.device_no = shareDevListBean.getDevice_no();
                deviceInfo.type = new MachineInfo();
                deviceInfo.type.model = shareDevListBean.getModel();
                deviceInfo.type.name = shareDevListBean.getDevice_category_name();
                deviceInfo.type.device_share_pic = shareDevListBean.getDevice_share_pic();
                deviceInfo.type.is_record =  shareDevListBean.getIs_record();
                deviceInfo.type.is_must_call = shareDevListBean.getIs_must_call();
                deviceList.add(deviceInfo);
                ChoiceShareUserActivity.toActivity(this, deviceList);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // Top-right delete, visible only in the recipient view, with the same KE01/KE02
                // guard as the row button.
                if ((shareDevListBean.getModel().equals("KE01") ||
                        shareDevListBean.getModel().equals("KE02"))) {
                    if (catEyeUserId == null) {
                        showToast(R.string.please_update_cat_eye_delete_fail);
                        return;
                    }
                }
                showDelDialog();
                break;
        }
    }

    /**
     * Set once in init; the adapter, the event subscribers and the request callbacks read it to
     * choose their behaviour.
     */
    boolean isSend;
    /**
     * Filled asynchronously by getCatEyeToken and null until that response arrives.
     */
    private String catEyeUserId;
    /**
     * Runs only for KE01 and KE02. The token and bound-user requests are independent and
     * asynchronous, so their results may arrive in either order.
     */
    private void checkCatEye(String user_id) {
        if (shareDevListBean.getModel().equals("KE01") ||
                shareDevListBean.getModel().equals("KE02")){
            getCatEyeToken(user_id);
            getBindDoorbellUsers();
        }
    }

    private void getShareUser(final boolean isRefresh) {
        // Paging: a refresh resets offset to 0 and each load-more adds 50, giving 0, 50, 100. A
        // failed load-more subtracts 50 again, so the next attempt asks for the same page.
        if (isRefresh)
            offset = 0;
        else
            offset += LIST_SIZE;
        // The recipient view sends an empty user_id; the sharer view sends the current user's id.
        String user_id = "";
        if (isSend) {
            user_id = UserBean.getInstance().getId();
        }
        Subscription subscription = RetrofitHelper.getInstance()
                .get_device_share_users(shareDevListBean.getDevice_id() + "", user_id, offset, LIST_SIZE)
                .compose(RxUtil.<DataInfo<ShareListInfo<DeviceShareUserBean>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ShareListInfo<DeviceShareUserBean>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        showError(throwable.getMessage());
                        if (!isRefresh) {
                            offset -= LIST_SIZE;
                            refreshLayout.finishLoadmore();
                        } else
                            refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(DataInfo<ShareListInfo<DeviceShareUserBean>> userSearchBean) {
                        if (userSearchBean.success()) {

                            // Each successful load refreshes the data used by cancelShare. The
                            // account code derived from the current user's id is passed as the
                            // token request's nickname.
                            checkCatEye(EncryptUtils.getCatEyeAccountCode(UserBean.getInstance().getId()));

                            // A refresh replaces the list, while load-more appends to it.
                            if (isRefresh)
                                shareUserBeanList.clear();
                            // Load-more is enabled only when a full page arrives. A page of 50
                            // enables it; 49 rows or a null list disables it.
                            if (userSearchBean.data().list != null && userSearchBean.data().list.size() >= LIST_SIZE)
                                refreshLayout.setEnableLoadmore(true);
                            else
                                refreshLayout.setEnableLoadmore(false);
                            if (userSearchBean.data().list != null)
                                shareUserBeanList.addAll(userSearchBean.data().list);

                            // In the sharer view, the first row with is_hold 1 is dropped, so that
                            // user is not offered for removal. The break is required because size
                            // was read before the removal.
                            if (isSend) {
                                for (int i = 0, size = shareUserBeanList.size(); i < size; i++) {
                                    if (shareUserBeanList.get(i).getIs_hold() == 1) {
                                        shareUserBeanList.remove(i);
                                        break;
                                    }
                                }
                            }
                            commonAdapter.notifyDataSetChanged();
                        } else
                            showToast(userSearchBean.msg());

                        // The matching refresh or load-more animation is finished whether the
                        // server reported success or failure.
                        if (!isRefresh)
                            refreshLayout.finishLoadmore();
                        else
                            refreshLayout.finishRefresh();
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Cancels one share by its share_id behind a loading dialog, which is dismissed in both the
     * error and the result callback.
     */
    private void cancelShare(final DeviceShareUserBean bean) {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .cancelShare(bean.getShare_id() + "")
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            showToast(dataInfo.msg());
                            // For KE01 or KE02 the doorbell binding is also removed: the sharer
                            // removes the other user's bound account, and a recipient unbinds
                            // their own. Neither call is awaited before the list is updated.
                            if ((shareDevListBean.getModel().equals("KE01") ||
                                    shareDevListBean.getModel().equals("KE02"))) {
                                if (isSend)
                                    removeBindUser("" + shareDevListBean.getDevice_id(), findCatEyeUseerId(bean.getUser_id()));
                                else {
                                    userUnbind();
                                }
                            }
                            // Sharer: removes the row with the matching user_id, and once the list
                            // is empty posts CancelEvent(-1) and closes. Recipient: posts the
                            // event and closes immediately, since their share is gone.
                            if (isSend) {
                                for (int i = 0, size = shareUserBeanList.size(); i < size; i++) {
                                    if (shareUserBeanList.get(i).getUser_id() == bean.getUser_id()) {
                                        shareUserBeanList.remove(i);
                                        break;
                                    }
                                }
                                commonAdapter.notifyDataSetChanged();
                                if (shareUserBeanList.size() == 0) {
                                    RxBus.getDefault().post(new CancelEvent(-1));
                                    finish();
                                }
                            } else {
                                RxBus.getDefault().post(new CancelEvent(-1));
                                finish();
                            }
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    List<BindDoorbellUser> catEyeUsers;

    /**
     * Finds the bound user whose nickname equals the account code derived from uid and returns
     * that user's id. It returns "" when there is no match, including when catEyeUsers has not
     * loaded yet.
     */
    private String findCatEyeUseerId(int uid){
        for (int i = 0, size = catEyeUsers.size(); i<size; i++){
            if (catEyeUsers.get(i).getNickName().equals(EncryptUtils.getCatEyeAccountCode(uid+""))){
                return catEyeUsers.get(i).getUserId();
            }
        }
        return "";
    }

    /**
     * Builds the request from the current user's cat-eye id, the target user_id and the device
     * number. Both callbacks are empty, so the outcome does not affect the screen.
     */
    public void removeBindUser(String deviceID, String user_id){
        RemoveBindUserRequest removeBindUserRequest = new RemoveBindUserRequest(UserBean.getInstance().getCateye_userid(), user_id, shareDevListBean.getDevice_no());
        HttpAction.getHttpAction().removeBindUser(removeBindUserRequest, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }


    /**
     * Unbinds the current user from this device number. Only the failure path dismisses the
     * loading dialog and shows a toast; the success callback does nothing.
     */
    public void userUnbind() {
        showLoadingDialog();
        UserDoorbellRequest userDoorbellRequest = new UserDoorbellRequest(UserBean.getInstance().getCateye_userid(), shareDevListBean.getDevice_no());
        HttpAction.getHttpAction().unbindDoorbell(userDoorbellRequest, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onFailure(int i, String s) {
                dismiss();
                Toast.makeText(getBaseContext(), "解绑失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * On success, replaces the contents of catEyeUsers with the bound users for this device
     * number; a failure leaves the previous contents in place.
     */
    public void getBindDoorbellUsers() {
        DoorbellRequest doorbellRequest = new DoorbellRequest(shareDevListBean.getDevice_no());
        HttpAction.getHttpAction().getBindDoorbellUsers(doorbellRequest, new OnHttpRequestListener<List<BindDoorbellUser>>() {
            @Override
            public void onFailure(int i, String s) {
            }

            @Override
            public void onSuccess(List<BindDoorbellUser> bindDoorbellUsers) {
                catEyeUsers.clear();
                catEyeUsers.addAll(bindDoorbellUsers);

            }


        });
    }


    /**
     * On success, stores the returned user id in catEyeUserId, which turns on the KE01/KE02 delete
     * buttons; a failure leaves the field unchanged.
     */
    public void getCatEyeToken(String nickname) {
        TokenRequest tokenRequest = new TokenRequest(nickname);
        HttpAction.getHttpAction().getToken(tokenRequest, new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse tokenResponse) {
                catEyeUserId = tokenResponse.getUserId();
            }

            @Override
            public void onFailure(int code, String s) {

            }
        });
    }

    /**
     * Confirmation for the recipient's top-right delete. It finds the row whose user_id, compared
     * as a string, equals the current user's id and cancels that share. If no row matches, nothing
     * is sent.
     */
    private void showDelDialog() {
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.dialog_del_device))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first triggers the dismiss listener from showPopup, which
                        // restores the window before the request starts.
                        commonPopupWindow.dismiss();
                        for (int i = 0, size = shareUserBeanList.size(); i < size; i++) {
                            if (UserBean.getInstance().getId().equals(shareUserBeanList.get(i).getUser_id() + "")) {
                                cancelShare(shareUserBeanList.get(i));
                                break;
                            }
                        }
                    }
                })
                .create();

        showPopup(commonPopupWindow);
    }

    /**
     * Confirmation for removing one user from a row in the sharer view; the chosen bean is
     * captured for cancelShare.
     */
    private void showUserDialog(final DeviceShareUserBean bean) {
        commonPopupWindow = new CommonPopupWindow.Builder(this).
                setTitle(getString(R.string.tips))
                .setContent(getString(R.string.dialog_del_user))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonPopupWindow.dismiss();
                        cancelShare(bean);
                    }
                })
                .create();

        showPopup(commonPopupWindow);
    }

    /**
     * Dims the activity window to alpha 0.4 while the popup is open and shows it centred, 100 px
     * above the middle of the view two levels above the title. The dismiss listener resets alpha
     * to 1 and clears the dim flag.
     */
    private void showPopup(PopupWindow popupWindow) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        popupWindow.showAtLocation((View) tvTitle.getParent().getParent(), Gravity.CENTER, 0, -100);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(layoutParams);
            }
        });
    }

}
