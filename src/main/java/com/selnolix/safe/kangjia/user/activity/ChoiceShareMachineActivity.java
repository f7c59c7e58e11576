/*
 * Lets the user pick devices from their paged device list and share them with the user whose id
 * came in the launch intent. Pages of 20 devices are fetched on refresh and load-more, gathered in
 * mDeviceInfos and handed to the adapter. The adapter reports the current selection back through
 * setClick, which turns the save button on or off. If any loaded device has model KE01 or KE02, a
 * token is requested from the nimlib HTTP service, and sharing such devices is allowed only after
 * that request succeeded. Once the server accepts the share, each selected device of those models
 * is also bound for the target user through nimlib, and a ShareEvent is posted on RxBus.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.ChoiceShareMachineAdapter;
import com.selnolix.safe.kangjia.user.event.ShareEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.EncryptUtils;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ChoiceShareMachineActivity extends BaseActivity implements ChoiceShareMachineAdapter.ClickListener{

    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.m_refresh)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.save)
    TextView save;
    private boolean isClickable;
    private ChoiceShareMachineAdapter mAdapter;
    /**
     * offset is the start index sent to getDeviceList, and page is the 1-based page counter it is
     * derived from.
     */
    int offset;
    int page;
    /**
     * Current selection as last reported by the adapter; it is null until the first setClick.
     */
    private List<DeviceInfo> mIds;
    private String userId;
    /**
     * All devices loaded so far across pages; after each successful page the adapter is given this
     * whole list.
     */
    private List<DeviceInfo> mDeviceInfos = new ArrayList<>();
    public static final int ACTIVITY_RESULT = 1000;
    private List<DeviceInfo> mCatEyeInfos = new ArrayList<>();
    /**
     * Set only by the getCatEyeToken callbacks; shareMachine refuses to share KE01/KE02 devices
     * while it is false.
     */
    private boolean isGetCatEyeToken = false;
    /**
     * Launches with the id of the user the devices will be shared with; init reads it back under
     * the "userId" key.
     */
    public static void toActivity(Context context,String userId){
        Intent mIntent = new Intent(context,ChoiceShareMachineActivity.class);
        mIntent.putExtra("userId",userId);
        context.startActivity(mIntent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_share_machine;
    }

    @Override
    public void init() {
        initList();
        initRefresh();
        userId = getIntent().getStringExtra("userId");
    }

    private void initRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refresh(false);
            }
        });
        // autoRefresh fires the refresh listener above, so the first page loads without any user
        // action.
        mRefreshLayout.autoRefresh();
    }
    /**
     * isRefresh true restarts from page 1 at offset 0 and empties the adapter; false asks for the
     * next page, using the offset that processResult advanced after the previous full page.
     */
    private void refresh(final boolean isRefresh) {
        if (isRefresh) {
            mAdapter.clear();
            offset = 0;
            page = 1;
        }
        Subscription subscription = RetrofitHelper.getInstance()
                .getDeviceList(offset)
                .compose(RxUtil.<DataInfo<ListInfo<DeviceInfo>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<DeviceInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // The error path calls the (success, isRefresh) overload directly, so the
                        // spinner closes marked as failed.
                        processResult(false, isRefresh);
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<DeviceInfo>> listDataInfo) {
                        // Must run before addAll: on a refresh it clears mDeviceInfos, so the new
                        // first page replaces the old list instead of being appended to it.
                        processResult(isRefresh, listDataInfo);
                        if (listDataInfo.success()){
                            mDeviceInfos.addAll(listDataInfo.data().list);
                            mAdapter.setData(mDeviceInfos);
                            // Checked again after every page, since a KE01/KE02 device may arrive
                            // on any page.
                            checkCatEye();
                        }else {
                            showToast(listDataInfo.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }

    /**
     * Ends the refresh or load-more animation after a 1000 ms delay and marks it as successful or
     * not; a refresh also turns load-more back on in case the previous list had ended.
     */
    private void processResult(final boolean success, final boolean isRefresh) {
        if (isRefresh) {
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.finishRefresh(1000, success);
        } else {
            mRefreshLayout.finishLoadmore(1000, success);
        }
    }
    /**
     * A page of fewer than 20 items marks the end of the list and disables load-more. A full page
     * advances page and offset: going from page 1 to page 2 gives offset (2-1)*20 = 20, which the
     * next load-more sends.
     */
    private void processResult(boolean isRefresh, DataInfo<ListInfo<DeviceInfo>> dataInfo) {
        this.processResult(dataInfo.success(), isRefresh);
        if (isRefresh) {
            mDeviceInfos.clear();
        }
        if (!dataInfo.success()) {
            return;
        }
        if (dataInfo.data().size < 20) {
            //没有更多数据了
            mRefreshLayout.setEnableLoadmore(false);
        } else {
            page += 1;
            offset = (page - 1) * 20;
        }
    }
    private void initList() {
        mAdapter = new ChoiceShareMachineAdapter(this);
        mListview.setAdapter(mAdapter);
        mAdapter.setListener(this);
    }
    /**
     * Scans every loaded device; if at least one has model KE01 or KE02, it requests a token with
     * an account code derived from userId. Because it runs per page, the request can repeat once
     * for each page loaded.
     */
    private void checkCatEye(){
        int size = mDeviceInfos.size();
        boolean hasCatEye = false;
        for (int i=0;i<size;i++){
            if (mDeviceInfos.get(i).type.model.equals("KE01")||mDeviceInfos.get(i).type.model.equals("KE02")){
                hasCatEye = true;
            }
        }
        if (hasCatEye){
            String accountCode = EncryptUtils.getCatEyeAccountCode(userId);
            getCatEyeToken(accountCode);
        }
    }
    /**
     * Adapter callback with the current selection: a non-empty list makes save clickable and
     * black, while an empty one makes it unclickable and grey.
     */
    @Override
    public void setClick(List<DeviceInfo> list) {
        mIds = list;
        if (list.size()>0){
            ColorStateList cl = getBaseContext().getResources().getColorStateList(R.color.color_black);
            save.setClickable(true);
            save.setTextColor(cl);
        }else {
            ColorStateList cl = getBaseContext().getResources().getColorStateList(R.color.color_929292);
            save.setClickable(false);
            save.setTextColor(cl);
        }
    }

    @OnClick({R.id.save, R.id.share_machine_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.save:
                shareMachine();
                break;
            case R.id.share_machine_back:
                finish();
                break;
        }
    }

    /**
     * Joins the selected ids with commas (ids 5 and 8 give "5,8") and collects the KE01/KE02
     * devices into mCatEyeInfos for binding after the share. It stops with a toast when nothing is
     * selected, or when such devices are selected and no token was obtained.
     */
    private void shareMachine() {
        // Cleared first so that devices from an earlier attempt are not bound again.
        mCatEyeInfos.clear();
        StringBuilder deviceId = new StringBuilder();
        if (mIds !=null && mIds.size()>0){
            for (int i=0;i<mIds.size();i++){
                deviceId.append(mIds.get(i).id);
                if (i<mIds.size()-1){
                    deviceId.append(",");
                }
                if (mIds.get(i).type.model.equals("KE01")||mIds.get(i).type.model.equals("KE02")){
                    mCatEyeInfos.add(mIds.get(i));
                }
            }
            if (mCatEyeInfos.size()>0) {
                if (isGetCatEyeToken) {
                } else {
                    showToast(getString(R.string.please_choose_cat_eye_fail));
                    return;
                }
            }
            showLoadingDialog();
        }else {
            showToast(getString(R.string.please_choose_device));
            return;
        }
        Subscription subscription = RetrofitHelper.getInstance()
                .shareDevice(deviceId.toString(),userId)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {

                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo shareDeviceBean) {
                        if (shareDeviceBean.success()){
                            showToast(shareDeviceBean.msg());
                            // Binding runs only after the server accepted the share; each bind is
                            // a separate request whose failure only shows a toast.
                            addCatEyeUser();
                            dismiss();
                            finish();
                            // ShareEvent(1) lets RxBus subscribers elsewhere react to the
                            // completed share.
                            RxBus.getDefault().post(new ShareEvent(1));
                        }else {
                            dismiss();
                            showToast(shareDeviceBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void addCatEyeUser(){
        int size = mCatEyeInfos.size();
        for (int i=0;i<size;i++){
            addUserDoorbellBind(mCatEyeInfos.get(i).device_no);
        }
    }

    /**
     * Binds one device number to the target user on the nimlib service, using the cat-eye user id
     * from UserBean and the same account code that checkCatEye used for the token.
     */
    public void addUserDoorbellBind(String device_id) {
        AddBindUserRequest addBindUserRequest = new AddBindUserRequest(
                UserBean.getInstance().getCateye_userid(),
                device_id,
                EncryptUtils.getCatEyeAccountCode(userId));

        HttpAction.getHttpAction().addUserDeviceBind(addBindUserRequest, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                showToast(desc);
            }
        });
    }

    /**
     * The argument is the account code from checkCatEye. Only the outcome is kept, as the
     * isGetCatEyeToken flag, and the token response itself is not stored here.
     */
    public void getCatEyeToken(String nickname) {
        TokenRequest tokenRequest = new TokenRequest(nickname);
        HttpAction.getHttpAction().getToken(tokenRequest, new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse tokenResponse) {
                isGetCatEyeToken = true;
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                isGetCatEyeToken = false;
            }
        });
    }
}
