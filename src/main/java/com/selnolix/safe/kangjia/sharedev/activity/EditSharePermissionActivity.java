/*
 * Shows one shared user of a shared device and lets the owner change that user's push flag and,
 * when the device records, pick which users of the share are in the record set, or remove the
 * share entirely. init reads the two beans that toActivity puts in the intent, wires the list
 * adapter and checkboxes, and starts the first page load through autoRefresh when recording is on.
 * Every toggle first flips the local bean, then calls shareMachine, which sends the whole current
 * state and flips the bean back if the request fails. isSetting is the shared guard that keeps
 * checkbox listeners from sending requests while a request is pending or while code itself sets a
 * box. For KE01 and KE02 models, cat-eye data is fetched at start, and a successful cancelShare
 * also unbinds the matching cat-eye user before posting CancelEvent and finishing.
 */
package com.selnolix.safe.kangjia.sharedev.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.entity.BindDoorbellUser;
import cn.garlefen.nimlib.entity.DoorbellRequest;
import cn.garlefen.nimlib.entity.RemoveBindUserRequest;
import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DeviceShareUserBean;
import com.selnolix.safe.kangjia.bean.ShareDevListBean;
import com.selnolix.safe.kangjia.bean.ShareListInfo;
import com.selnolix.safe.kangjia.event.EditSharePerEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.event.CancelEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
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

/**
 * Needs both extras written by toActivity; init uses them without null checks, so starting this
 * screen any other way fails at the first getter call.
 */
public class EditSharePermissionActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_share_edit_premission_refresh_users)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.activity_edit_share_pre_ll_share)
    RelativeLayout mLlShare;
    @BindView(R.id.activity_share_edit_premission_ll_users_tips)
    LinearLayout mLlUsersTips;
    @BindView(R.id.activity_share_edit_premission_rv_users)
    RecyclerView mRvUsers;
    @BindView(R.id.activity_edit_share_pre_cb_share)
    CheckBox mCbShare;
    @BindView(R.id.activity_edit_share_pre_tv_remove)
    TextView mTvRemove;
    /**
     * 分享列表
     */
    ShareDevListBean shareDevListBean;
    /**
     * 被分享的用户
     */
    DeviceShareUserBean bean;
    /**
     * 该分享下的所有分享的用户集合
     */
    List<DeviceShareUserBean> shareUserBeanList;
    /**
     * Adapter bound to shareUserBeanList itself; the list is only cleared and appended in place,
     * so notifyDataSetChanged is enough to redraw it.
     */
    CommonAdapter<DeviceShareUserBean> commonAdapter;
    /**
     * 分页
     */
    final int LIST_SIZE = 50;
    /**
     * Start index of the last requested page: refresh resets it to 0, each load-more adds
     * LIST_SIZE (0, 50, 100...), and a failed load-more subtracts it back so the next attempt asks
     * for the same page again.
     */
    int offset;
    /**
     * Kept in a field so the popup's own confirm button can dismiss it.
     */
    CommonPopupWindow commonPopupWindow;
    /**
     * 推送是否可以编辑，而非点击事件
     */
    boolean isSetting = false;
    /**
     * 猫眼绑定的用户集合
     */
    List<BindDoorbellUser> catEyeUsers;
    /**
     * 当前用户的猫眼用户id
     */
    private String catEyeUserId;
    /**
     * Set true only when getBindDoorbellUsers succeeds and never reset, so once loaded it stays
     * true for this screen.
     */
    private boolean catEyeUsersLoaded;
    /**
     * The extra keys here must match the ones init reads.
     */
    public static void toActivity(Context context, ShareDevListBean shareDevListBean, DeviceShareUserBean deviceShareUserBean){
        Intent intent = new Intent(context,EditSharePermissionActivity.class);
        intent.putExtra("ShareDevListBean",shareDevListBean);
        intent.putExtra("DeviceShareUserBean",deviceShareUserBean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_share_premission;
    }

    @Override
    public void init() {
        shareDevListBean = getIntent().getParcelableExtra("ShareDevListBean");
        bean = getIntent().getParcelableExtra("DeviceShareUserBean");

        // The title is the shared user's nickname; the right-hand text becomes a red remove action
        // that opens the same dialog as the remove button.
        tvTitle.setText(bean.getNickname());
        tvRight.setText(R.string.common_remove);
        tvRight.setTextColor(getResources().getColor(R.color.text_ren));
        tvRight.setVisibility(View.VISIBLE);
        catEyeUsers = new ArrayList<>();
        shareUserBeanList = new ArrayList<>();
        commonAdapter = new CommonAdapter<DeviceShareUserBean>(this,shareUserBeanList,R.layout.adapter_share_dev_pre) {
            @Override
            public void convert(ViewHolder holder, final DeviceShareUserBean deviceShareUserBean) {
                // Compares the logged-in user's id string with this row's numeric user_id turned
                // into text; only the matching row shows the "main" label.
                boolean isMe = UserBean.getInstance().getId().equals(deviceShareUserBean.getUser_id()+"");
                holder.setText(R.id.adapter_share_dev_pre_tv_name,deviceShareUserBean.getNickname());
                ((CheckBox) holder.getView(R.id.adapter_share_dev_pre_cb_choose)).setOnCheckedChangeListener(null);
                holder.setChecked(R.id.adapter_share_dev_pre_cb_choose,deviceShareUserBean.getIs_record() == 1);
                holder.setVisible(R.id.adapter_share_dev_pre_tv_main,isMe);
                ImageView imgPic = holder.getView(R.id.adapter_share_dev_pre_img_pic);
                CheckBox cbChoose = holder.getView(R.id.adapter_share_dev_pre_cb_choose);
                // With no head picture, any pending Picasso load on this recycled ImageView is
                // cancelled so an earlier row's image cannot arrive late and replace the default
                // photo.
                if (!TextUtils.isEmpty(deviceShareUserBean.getHead_pic())) {
                    Picasso.get().load(deviceShareUserBean.getHead_pic()).error(R.mipmap.ic_default_photo)
                            .transform(new CircleTransform()).into(imgPic);
                } else {
                    Picasso.get().cancelRequest(imgPic);
                    imgPic.setImageResource(R.mipmap.ic_default_photo);
                }

                cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ignored while isSetting is true, that is, while a share request is
                        // pending or code is resetting a box after a failure.
                        if(!isSetting) {
                            // The model is changed before the request; shareMachine undoes this
                            // change on failure using the position found below.
                            deviceShareUserBean.setIs_record(isChecked ? 1 : 0);
                            // Finds the row by user_id, defaulting to 0 if absent; e.g. with list
                            // [id 7, id 9], toggling id 9 gives position 1, and that index is what
                            // the failure handlers revert.
                            int position = 0;
                            int size = shareUserBeanList.size();
                            for (int i = 0; i < size; i++) {
                                if (shareUserBeanList.get(i).getUser_id() == deviceShareUserBean.getUser_id()) {
                                    position = i;
                                    break;
                                }
                            }
                            shareMachine(position);
                        }
                    }
                });

                // Tapping anywhere on the row toggles the checkbox, so it goes through the same
                // listener and request path.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbChoose.setChecked(!cbChoose.isChecked());
                    }
                });
            }
        };

        mRvUsers.setLayoutManager(new LinearLayoutManager(this));
        mRvUsers.setAdapter(commonAdapter);
        // Initial push state comes from the passed bean, set before the listener is attached so it
        // sends nothing.
        mCbShare.setChecked(bean.getIs_push() == 1);
        mCbShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isSetting) {
                    bean.setIs_push(isChecked ? 1 : 0);
                    // Position -1 tells shareMachine this change was the push flag, not a list
                    // row.
                    shareMachine(-1);
                }
            }
        });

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
        // Load-more stays off until a page arrives that is a full LIST_SIZE long.
        refreshLayout.setEnableLoadmore(false);

        // The user list is shown and loaded only when the share's is_record is 1; autoRefresh
        // leads to getShareUser(true).
        if(shareDevListBean.getIs_record() == 1){
            mLlUsersTips.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.autoRefresh();
        }else{
            mLlUsersTips.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }

        // The push row is shown only when is_must_call is 0.
        if(shareDevListBean.getIs_must_call() == 0){
            mLlShare.setVisibility(View.VISIBLE);
        }else{
            mLlShare.setVisibility(View.GONE);
        }

        checkCatEye();
    }

    /**
     * The right-hand title text and the remove button both lead to the same confirmation dialog.
     */
    @OnClick({R.id.tv_right, R.id.iv_back, R.id.activity_edit_share_pre_tv_remove})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
            case R.id.activity_edit_share_pre_tv_remove:
                // For KE01 and KE02, deleting needs the cat-eye user id, which is set only when
                // getCatEyeToken succeeds, and the bound users from getBindDoorbellUsers. Until
                // both have answered removal is refused and they are fetched again.
                if((shareDevListBean.getModel().equals("KE01") || shareDevListBean.getModel().equals("KE02")) && (catEyeUserId == null || !catEyeUsersLoaded)){
                    showToast(R.string.please_update_cat_eye_delete_fail);
                    checkCatEye();
                    return;
                }
                showUserDialog(bean);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
    /**
     * The two calls run independently with no order between them; their results land in
     * catEyeUserId and catEyeUsers, which the removal check reads. The token request uses the
     * account code derived from the logged-in user's id.
     */
    private void checkCatEye() {
        if (shareDevListBean.getModel().equals("KE01") || shareDevListBean.getModel().equals("KE02")) {
            getCatEyeToken(EncryptUtils.getCatEyeAccountCode(UserBean.getInstance().getId()));
            getBindDoorbellUsers();
        }
    }
    /**
     *  获取分享的用户列表
     */
    private void getShareUser(final boolean isRefresh){
        if(isRefresh){
            offset = 0;
        }else{
            offset += LIST_SIZE;
        }

        // Asks for users of this device's share, as seen for the shared user, from offset, at most
        // LIST_SIZE of them.
        Subscription subscription = RetrofitHelper.getInstance().get_device_share_users(shareDevListBean.getDevice_id()+"",bean.getUser_id()+"",offset,LIST_SIZE)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ShareListInfo<DeviceShareUserBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        showError(e.getMessage());

                        // Undo the offset increment so a retry fetches the same page.
                        if(!isRefresh){
                            offset -= LIST_SIZE;
                            refreshLayout.finishLoadmore();
                        }else{
                            refreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onNext(DataInfo<ShareListInfo<DeviceShareUserBean>> userSearchBean) {
                        if(userSearchBean.success()) {
                            if(isRefresh){
                                // Clear only on refresh so load-more appends to what is already
                                // shown.
                                shareUserBeanList.clear();
                            }
                            // A short or missing page means the end: 50 items enables load-more,
                            // 30 items or null disables it.
                            if (userSearchBean.data().list == null || userSearchBean.data().list.size() < LIST_SIZE) {
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                            }
                            if (userSearchBean.data().list != null) {
                                shareUserBeanList.addAll(userSearchBean.data().list);
                            }
                            commonAdapter.notifyDataSetChanged();
                        }else{
                            showToast(userSearchBean.msg());
                            if(!isRefresh){
                                offset -= LIST_SIZE;
                            }
                        }

                        // Stops whichever spinner started this call, both after success and after
                        // a server-side failure.
                        if(!isRefresh){
                            refreshLayout.finishLoadmore();
                        }else{
                            refreshLayout.finishRefresh();
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     *  编辑分享权限
     */
    private void shareMachine(final int position){
        // With recording on but no users loaded, nothing is sent; for a push toggle the earlier
        // flip is undone and the box reset under isSetting so the reset does not call back into
        // here.
        if(shareUserBeanList.size() <= 0 && shareDevListBean.getIs_record() == 1){
            showToast(getString(R.string.please_choose_device));
            commonAdapter.notifyDataSetChanged();
            if(position < 0){
                bean.setIs_push(bean.getIs_push() == 1 ? 0 : 1);
                isSetting = true;
                mCbShare.setChecked(bean.getIs_push() == 1);
                isSetting = false;
            }
            return;
        }
        // Stays true until the response handler runs, so toggles made meanwhile are ignored and
        // the handlers' own setChecked calls send nothing.
        isSetting = true;
        String recordUserIds = "";

        // Built from the shared user's own is_record: checked ids joined with underscores, e.g.
        // ids 7 and 9 checked gives "7_9", none checked gives "0", and a shared user without
        // recording sends "-1".
        if(bean.getIs_record() == 1){
            int size = shareUserBeanList.size();
            for (int i = 0; i < size; i++) {
                if (shareUserBeanList.get(i).getIs_record() == 1) {
                    recordUserIds += (shareUserBeanList.get(i).getUser_id() + "_");
                }
            }
            if(recordUserIds.length() <= 0){
                recordUserIds = "0";
            }else {
                // Drops the trailing underscore left by the loop.
                recordUserIds = recordUserIds.substring(0, recordUserIds.length() - 1);
            }
        }else{
            recordUserIds = "-1";
        }

        showLoadingDialog();
        // The push value sent is read from the checkbox, which already matches the flipped bean.
        Subscription subscription = RetrofitHelper.getInstance().share(shareDevListBean.getDevice_id()+"",""+bean.getUser_id(),
                mCbShare.isChecked()? "1" : "0",recordUserIds).compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        // Reverts the single change that caused this request: the row at position,
                        // or the push flag when position is negative.
                        if(position >= 0) {
                            shareUserBeanList.get(position).setIs_record(shareUserBeanList.get(position).getIs_record() == 1 ? 0 : 1);
                        }else{
                            bean.setIs_push(bean.getIs_push() == 1 ? 0 : 1);
                            // isSetting is still true here, so this setChecked does not start
                            // another request.
                            mCbShare.setChecked(bean.getIs_push() == 1);
                        }
                        commonAdapter.notifyDataSetChanged();
                        isSetting = false;
                    }

                    @Override
                    public void onNext(DataInfo shareDeviceBean) {
                        dismiss();
                        if(!shareDeviceBean.success()){
                            if(position >= 0) {
                                shareUserBeanList.get(position).setIs_record(shareUserBeanList.get(position).getIs_record() == 1 ? 0 : 1);
                            }else{
                                bean.setIs_push(bean.getIs_push() == 1 ? 0 : 1);
                                mCbShare.setChecked(bean.getIs_push() == 1);
                            }
                        }else{
                            // Only a successful change is broadcast, carrying the updated bean.
                            RxBus.getDefault().post(new EditSharePerEvent(bean));
                        }
                        commonAdapter.notifyDataSetChanged();
                        isSetting = false;
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     *  移除分享
     * @param share_id
     */
    private void cancelShare(String share_id){
        // Removes the share identified by share_id; the screen closes only on success.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().cancelShare(share_id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            showToast(dataInfo.msg());
                            // For KE01 and KE02 the matching cat-eye binding is also removed; that
                            // call's result is not awaited before posting CancelEvent and
                            // finishing.
                            if(shareDevListBean.getModel().equals("KE01") || shareDevListBean.getModel().equals("KE02")){
                                removeBindUser(shareDevListBean.getDevice_no(), findCatEyeUseerId(bean.getUser_id()));
                            }
                            RxBus.getDefault().post(new CancelEvent(bean.getUser_id()));
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Returns the first bound cat-eye user whose nickname equals the account code derived from
     * user_id, the same derivation checkCatEye uses for the logged-in user, or "" if none matches.
     */
    private String findCatEyeUseerId(int user_id){
        int size = catEyeUsers.size();
        for (int i = 0; i < size; i++) {
            if(catEyeUsers.get(i).getNickName().equals(EncryptUtils.getCatEyeAccountCode(user_id+""))){
                return catEyeUsers.get(i).getUserId();
            }
        }
        return "";
    }
    /**
     * 获取绑定的微商猫眼
     */

    public void getBindDoorbellUsers() {
        DoorbellRequest doorbellRequest = new DoorbellRequest(shareDevListBean.getDevice_no());
        HttpAction.getHttpAction().getBindDoorbellUsers(doorbellRequest, new OnHttpRequestListener<List<BindDoorbellUser>>() {
            @Override
            public void onFailure(int errorCode, String desc) {

            }

            @Override
            public void onSuccess(List<BindDoorbellUser> bindDoorbellUsers) {
                catEyeUsers.clear();
                catEyeUsers.addAll(bindDoorbellUsers);
                catEyeUsersLoaded = true;
            }
        });
    }

    /**
     * 删除帐号绑定微商猫眼
     */

    public void removeBindUser(String deviceID, String user_id) {
        // Sent on behalf of the logged-in user's cat-eye id stored in UserBean, for the target
        // cat-eye user on this device.
        RemoveBindUserRequest removeBindUserRequest = new RemoveBindUserRequest(UserBean.getInstance().getCateye_userid(),user_id, deviceID);
        // Both callbacks are empty, so neither success nor failure of the unbinding is reported.
        HttpAction.getHttpAction().removeBindUser(removeBindUserRequest, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onFailure(int errorCode, String desc) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {

            }
        });
    }
    /**
     * 验证微商猫眼用户是否登入
     */

    public void getCatEyeToken(String nickname) {
        // catEyeUserId is set only on success; after a failure it keeps its previous value, null
        // unless an earlier call succeeded.
        TokenRequest tokenRequest = new TokenRequest(nickname);
        HttpAction.getHttpAction().getToken(tokenRequest, new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onSuccess(TokenResponse tokenResponse) {
                catEyeUserId = tokenResponse.getUserId();
            }
        });
    }

    /**
     * Confirming cancels the share by the share_id of the bean passed in.
     */
    private void showUserDialog(final DeviceShareUserBean bean) {
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.dialog_del_user))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonPopupWindow.dismiss();
                        cancelShare(bean.getShare_id()+"");
                    }
                }).create();
        showPopup(commonPopupWindow);
    }
    /**
     * 设置背景透明度
     */
    private void showPopup(PopupWindow popupWindow){
        // Dims the activity window to 0.4 alpha while the popup is showing; the dismiss listener
        // restores alpha 1.0 and clears the dim flag.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchored to the title's grandparent view, centered, and shifted 100 pixels up.
        popupWindow.showAtLocation((View) tvTitle.getParent().getParent(),
                Gravity.CENTER, 0, -100);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 监听窗口
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }
}
