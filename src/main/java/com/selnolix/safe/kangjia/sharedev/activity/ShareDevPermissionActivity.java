/*
 * Lets the user choose, for one device being shared with one searched user, a share toggle and
 * which of the device's users are checked, then reports that choice as a ShareDevPreEvent on
 * RxBus. toActivity packs the target user, the device and an optional earlier event into the
 * intent. init reads them back and shows or hides the toggle row and the user list from the device
 * type's is_must_call and is_record flags. It then either loads users from the server or restores
 * them from the earlier event. getShareUser pages the list fifty rows at a time through offset,
 * and each successful load rebuilds shareDevPreEvent from shareUserBeanList and the toggle;
 * confirming posts a fresh event and closes, while going back reposts whatever event is held.
 */
package com.selnolix.safe.kangjia.sharedev.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DeviceShareUserBean;
import com.selnolix.safe.kangjia.bean.ShareListInfo;
import com.selnolix.safe.kangjia.bean.UserSearchBean;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.ShareDevPreEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.CircleTransform;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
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

public class ShareDevPermissionActivity extends BaseActivity {

    //共享出去的设备
    private DeviceInfo checkDeviceInfo;
    //分享给谁
    UserSearchBean userSearchBean;
    //设备中所有的用户
    List<DeviceShareUserBean> shareUserBeanList;
    /**
     * The adapter holds shareUserBeanList itself, so every clear or addAll on that list must be
     * followed by notifyDataSetChanged.
     */
    CommonAdapter<DeviceShareUserBean> commonAdapter;
    /**
     * Page size: the limit sent with each request and the row count a page must reach before
     * load-more is enabled.
     */
    final int LIST_SIZE = 50;
    /**
     * Start row of the latest page request; it is raised before a load-more and rolled back when
     * that load fails.
     */
    int offset;
    /**
     * Holds the latest choice, either passed in by the caller or rebuilt after a successful load
     * or on confirm; null means there is nothing to restore or repost.
     */
    ShareDevPreEvent shareDevPreEvent;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_choice_share_pre_cb_share)
    CheckBox mCbShare;
    @BindView(R.id.activity_share_choice_premission_rv_users)
    RecyclerView mRvUsers;
    @BindView(R.id.activity_share_choice_premission_refresh_users)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.activity_choice_share_pre_ll_share)
    RelativeLayout mLlShare;
    @BindView(R.id.activity_share_choice_premission_ll_users_tips)
    LinearLayout llUserTips;

    /**
     * init reads the extras back under these same keys; shareDevPreEvent may be null on a first
     * visit.
     */
    public static void toActivity(Context context, UserSearchBean userSearchBean, DeviceInfo checkDeviceInfo, ShareDevPreEvent shareDevPreEvent) {
        Intent intent = new Intent(context, ShareDevPermissionActivity.class);
        intent.putExtra("userSearchBean", userSearchBean);
        intent.putExtra("checkDeviceInfo", checkDeviceInfo);
        intent.putExtra("shareDevPreEvent", shareDevPreEvent);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_dev_permission;
    }

    @Override
    public void init() {
        // These reads must come first because all of init depends on them; checkDeviceInfo.type is
        // used without a null check, so the caller must pass a device that has a type.
        userSearchBean = getIntent().getParcelableExtra("userSearchBean");
        checkDeviceInfo = getIntent().getParcelableExtra("checkDeviceInfo");
        shareDevPreEvent = getIntent().getParcelableExtra("shareDevPreEvent");
        tvTitle.setVisibility(View.GONE);
        tvRight.setText(R.string.common_sure);
        tvRight.setTextColor(getResources().getColor(R.color.text_blue));
        tvRight.setVisibility(View.VISIBLE);
        // The list is created before the adapter, which keeps this same list object, so later
        // changes to it show up after notifyDataSetChanged.
        shareUserBeanList = new ArrayList<>();

        commonAdapter = new CommonAdapter<DeviceShareUserBean>(this, shareUserBeanList, R.layout.adapter_share_dev_pre) {
            @Override
            public void convert(final ViewHolder holder, final DeviceShareUserBean deviceShareUserBean) {
                // Compares the logged-in user's id string with the row's user_id turned into a
                // string, so the tv_main label appears only on the current user's own row.
                boolean isMe = UserBean.getInstance().getId().equals(deviceShareUserBean.getUser_id() + "");
                holder.setText(R.id.adapter_share_dev_pre_tv_name, deviceShareUserBean.getNickname());
                // The checkbox mirrors is_record each time a row is bound: 1 is checked and any
                // other value is unchecked.
                holder.setChecked(R.id.adapter_share_dev_pre_cb_choose, deviceShareUserBean.getIs_record() == 1);
                holder.setVisible(R.id.adapter_share_dev_pre_tv_main, isMe);
                final ImageView imageView = holder.getView(R.id.adapter_share_dev_pre_img_pic);
                final CheckBox cbChoose = holder.getView(R.id.adapter_share_dev_pre_cb_choose);
                // The checkbox is disabled so the row click below is the only toggle; that click
                // writes the new state into the bean, which is the list element itself, so the
                // choice survives row recycling and travels in the event's list.
                cbChoose.setEnabled(false);
                if (!TextUtils.isEmpty(deviceShareUserBean.getHead_pic())) {
                    Picasso.get()
                            .load(deviceShareUserBean.getHead_pic())
                            .error(R.mipmap.ic_default_photo)
                            .transform(new CircleTransform())
                            .into(imageView);
                } else {
                    // Cancels any pending Picasso load aimed at this recycled view so it cannot
                    // overwrite the default picture afterwards.
                    Picasso.get().cancelRequest(imageView);
                    imageView.setImageResource(R.mipmap.ic_default_photo);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbChoose.setChecked(!cbChoose.isChecked());
                        deviceShareUserBean.setIs_record(cbChoose.isChecked() ? 1 : 0);
                    }
                });

            }
        };


        mRvUsers.setLayoutManager(new LinearLayoutManager(this));
        mRvUsers.setAdapter(commonAdapter);
        mLlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCbShare.setChecked(!mCbShare.isChecked());
            }
        });

        // Pull-to-refresh reloads from row 0 and load-more fetches the next page; both go through
        // getShareUser.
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

        // Load-more stays off until a full page of LIST_SIZE rows suggests there may be more.
        refreshLayout.setEnableLoadmore(false);

        // The user list and its tips appear only when the device type's is_record is 1; otherwise
        // events carry a null list.
        if (checkDeviceInfo.type.is_record == 1) {
            llUserTips.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            llUserTips.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
        // The share toggle row is shown only when is_must_call is 0.
        if (checkDeviceInfo.type.is_must_call == 0) {
            mLlShare.setVisibility(View.VISIBLE);
        } else {
            mLlShare.setVisibility(View.GONE);
        }

        // With no earlier event the data comes from the server. autoRefresh shows the refresh
        // animation and fires the refresh listener, while a hidden layout calls getShareUser
        // directly so the toggle still gets its server value.
        if (shareDevPreEvent == null) {
            if (refreshLayout.getVisibility() == View.VISIBLE) {
                refreshLayout.autoRefresh();
            } else {
                getShareUser(true);
            }
        } else {
            // Restoring an earlier choice skips the network: the toggle comes from the event's
            // is_push, and the rows come from its list when the list is visible.
            mCbShare.setChecked(shareDevPreEvent.getIs_push() == 1);
            if (refreshLayout.getVisibility() == View.VISIBLE && shareDevPreEvent.getShareUserBeanList() != null) {
                shareUserBeanList.addAll(shareDevPreEvent.getShareUserBeanList());
                int remainder = shareUserBeanList.size() % LIST_SIZE;
                int quotient = shareUserBeanList.size() / LIST_SIZE;
                if (remainder > 0) {
                    offset = quotient;
                } else {
                    // For example, 100 restored rows give quotient 2 and remainder 0, so offset
                    // becomes 50 and load-more is enabled; the next load-more adds 50 and requests
                    // rows from 100.
                    offset = (quotient - 1) * LIST_SIZE;
                    refreshLayout.setEnableLoadmore(true);
                }
                commonAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The event is posted after the default back handling, and only when one is held; a load
        // may have built it even if the user never confirmed.
        super.onBackPressed();
        if (shareDevPreEvent != null) {
            RxBus.getDefault().post(shareDevPreEvent);
        }
    }

    @OnClick({R.id.iv_back,
            R.id.tv_right,
            R.id.activity_choice_share_pre_ll_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Matches onBackPressed, so both ways out report the held event.
                if (shareDevPreEvent != null) {
                    RxBus.getDefault().post(shareDevPreEvent);
                }
                finish();
                break;
            case R.id.tv_right:
                // With is_record 1, confirming does nothing until at least one user row has
                // loaded, and the screen stays open.
                if (shareUserBeanList.size() > 0 && checkDeviceInfo.type.is_record == 1) {
                    shareDevPreEvent = new ShareDevPreEvent(checkDeviceInfo.id, userSearchBean.getId(), mCbShare.isChecked() ? 1 : 0, shareUserBeanList);
                    RxBus.getDefault().post(shareDevPreEvent);
                    finish();
                } else if (checkDeviceInfo.type.is_record != 1) {
                    // When the device type has no user list, the event carries only the toggle
                    // value and a null list.
                    shareDevPreEvent = new ShareDevPreEvent(checkDeviceInfo.id, userSearchBean.getId(), mCbShare.isChecked() ? 1 : 0, null);
                    RxBus.getDefault().post(shareDevPreEvent);
                    finish();
                }
                break;
            case R.id.activity_choice_share_pre_ll_share:
                mCbShare.setChecked(!mCbShare.isChecked());
                break;
        }
    }

    /**
     * 查询设备中所有的用户
     *
     * @param isRefresh
     */
    private void getShareUser(final boolean isRefresh) {
        // A refresh restarts at row 0, and a load-more advances by one page, for example from 50
        // to 100.
        if (isRefresh) {
            offset = 0;
        } else {
            offset += LIST_SIZE;
        }

        Subscription subscription = RetrofitHelper.getInstance()
                .get_device_share_users(checkDeviceInfo.id, UserBean.getInstance().getId(), offset, LIST_SIZE)
                .compose(RxUtil.<DataInfo<ShareListInfo<DeviceShareUserBean>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ShareListInfo<DeviceShareUserBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        showError(e.getMessage());
                        if (!isRefresh) {
                            // Undoes the advance made above so the next load-more asks for the
                            // same page again.
                            offset -= LIST_SIZE;
                            refreshLayout.finishLoadmore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onNext(DataInfo<ShareListInfo<DeviceShareUserBean>> data) {
                        if (data.success()) {
                            // The server's is_push sets the toggle only while no event is held;
                            // once a load has built one, later refreshes keep the user's own
                            // toggle.
                            if (shareDevPreEvent == null) {
                                mCbShare.setChecked(data.data().is_push == 1);
                            }
                            if (isRefresh) {
                                // The list is cleared only on a successful refresh, so a failed
                                // refresh leaves the old rows in place.
                                shareUserBeanList.clear();
                            }
                            // A full page enables load-more: 50 rows enable it, while 37 rows or a
                            // null list disable it.
                            if (data.data().list != null && data.data().list.size() >= LIST_SIZE) {
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            if (data.data().list != null) {
                                shareUserBeanList.addAll(data.data().list);
                            }
                            commonAdapter.notifyDataSetChanged();
                            // Rebuilds the held event after every successful load under the same
                            // conditions as the confirm button, so going back reports the loaded
                            // state; with is_record 1 and no rows, the event is left unchanged.
                            if (shareUserBeanList.size() > 0 && checkDeviceInfo.type.is_record == 1) {
                                shareDevPreEvent = new ShareDevPreEvent(checkDeviceInfo.id, userSearchBean.getId(), mCbShare.isChecked() ? 1 : 0, shareUserBeanList);
                            } else if (checkDeviceInfo.type.is_record != 1) {
                                shareDevPreEvent = new ShareDevPreEvent(checkDeviceInfo.id, userSearchBean.getId(), mCbShare.isChecked() ? 1 : 0, null);
                            }
                        } else {
                            showToast(data.msg());
                            if (!isRefresh) {
                                // A failed response also undoes the load-more advance.
                                offset -= LIST_SIZE;
                            }
                        }

                        // Ends whichever spinner this call started, whether or not the response
                        // succeeded.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }
                });
        addSubscrebe(subscription);
    }
}
