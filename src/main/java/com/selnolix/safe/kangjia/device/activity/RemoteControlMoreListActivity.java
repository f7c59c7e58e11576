/*
 * Shows a device's remote controls in two tabs, lets the user rename or delete them, and confirms
 * each deletion by polling the server. Pages fetched by getList build up in mList. initChooseList
 * copies the entries whose type matches the selected tab into mChooseList, which backs the list
 * adapter, so every data change must rebuild that list before the adapter is notified. A delete
 * request that succeeds starts a loop through mHandler: handleTime schedules a message, the
 * handler calls checkDelResult, and its callback returns to handleTime until a check succeeds or
 * 15 checks have run. Message 33 closes the loading dialog and triggers a refresh that reloads
 * page one.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.bean.RemoteControlListBean;
import com.selnolix.safe.kangjia.event.UpdataControlListEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.selnolix.safe.widget.TipsPopup;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Expects a DeviceInfo parcelable under the "device_info" extra, which toActivity supplies.
 */
public class RemoteControlMoreListActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Read from the launching intent in init. Its id scopes every request, its version decides
     * delete-all support, and its is_first and is_second flags drive the unbound-clock warning.
     */
    DeviceInfo mDeviceInfo;
    /**
     * Every item loaded so far across pages, with both types mixed together. Its size is the
     * offset for the next page.
     */
    List<RemoteControlListBean.ListBean> mList = new ArrayList<>();
    /**
     * The subset of mList whose type matches tab, in the same order. The adapter holds this exact
     * list object, so it is cleared and refilled rather than replaced.
     */
    List<RemoteControlListBean.ListBean> mChooseList = new ArrayList<>();
    private CommonAdapter<RemoteControlListBean.ListBean> mCommonAdapter;

    /**
     * Either 1 or 2. It is compared with each item's type and also sent as the scope of
     * delete-all.
     */
    int tab = 1;//默认选中第一个
    /**
     * True only when the device version is "2". It shows the delete-all button and lets any item
     * be deleted whatever its is_select value.
     */
    boolean isCanAllChoose = false;//是否可全选
    /**
     * Set only when a result check reports success; handleTime takes it as the sign that the
     * deletion went through.
     */
    boolean isCheckable = false;//是否可查询
    /**
     * While this flag or isOnDelItem is set, both the row delete icon and the delete-all button
     * show a busy toast instead of starting another delete; handleTime clears both flags when
     * polling stops.
     */
    boolean isOnDelAll = false;//是否正在请求全部删除
    boolean isOnDelItem = false;//是否正在请求单个删除
    int delItem = 0;//记录要删除的item

    /**
     * Reset to 0 when a delete request succeeds and raised before each result check, so it counts
     * checks sent.
     */
    private int checkSum = 0;//check 查询次数
    private final int CHECK_SUM = 15;//15次检测结果


    /**
     * The DeviceInfo travels as a parcelable extra under "device_info", which init reads back.
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, RemoteControlMoreListActivity.class);
        intent.putExtra("device_info", deviceInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remote_control_more;
    }

    @Override
    public void init() {
        UIUtils.setStatusBarFullTransparent(this);
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this, false);
        // With a fully transparent status bar the content draws under it. The title bar's parent
        // therefore grows by the status bar height and gets the same extra top padding, which
        // keeps its views below the bar.
        ViewGroup tv = (ViewGroup) tvTitle.getParent();
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        lp.height += UIUtils.getStatusHeight();
        tv.setLayoutParams(lp);
        tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop() + UIUtils.getStatusHeight(), tv.getPaddingRight(), tv.getPaddingBottom());
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        isCanAllChoose = mDeviceInfo.version.equals("2");
        tvTitle.setText(R.string.title_remote_control);
        if (isCanAllChoose) {
            tvRight.setText(R.string.delect_all);
            tvRight.setVisibility(View.VISIBLE);
        }
        initTab();
        initAdapter();
        // Pull-to-refresh reloads from offset 0; load-more appends from the current list size.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getList(true);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getList(false);
            }
        });
        getList(true);
        // On a rename event, the first item whose id equals control_id takes the new name, and
        // then the tab view is rebuilt. If no id matches, only the rebuild happens.
        addRxBusSubscribe(UpdataControlListEvent.class, new Action1<UpdataControlListEvent>() {
            @Override
            public void call(UpdataControlListEvent updataControlListEvent) {
                int size = mList.size();
                for (int i = 0; i < size; i++) {
                    if (mList.get(i).getId().equals(updataControlListEvent.control_id)) {
                        mList.get(i).setName(updataControlListEvent.name);
                        break;
                    }
                }
                initChooseList();
                mCommonAdapter.notifyDataSetInvalidated();
            }
        });
    }

    private void initTab() {
        // Tab positions 0 and 1 map to tab values 1 and 2 in onTabSelected.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.device_first_clock)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.device_second_clock)));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    RemoteControlMoreListActivity.this.tab = 1;
                } else {
                    RemoteControlMoreListActivity.this.tab = 2;
                }
                // Switching tabs sends no request; it only refilters the part of mList that is
                // already loaded.
                initChooseList();
                mCommonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initAdapter() {
        mCommonAdapter = new CommonAdapter<RemoteControlListBean.ListBean>(this, mChooseList, R.layout.item_remote_control_list) {
            @Override
            public void convert(ViewHolder viewHolder, final RemoteControlListBean.ListBean listBean, final int position) {
                // Items with an empty name show their code instead.
                viewHolder.setText(R.id.item_tv_name, listBean.getName().equals("") ? listBean.getCode() : listBean.getName());
                // Without delete-all support, an item whose is_select is 0 has its delete icon
                // faded to 40%, and tapping it only shows a warning naming its clock.
                viewHolder.setAlpha(R.id.item_img_del, listBean.getIs_select() == 0 && !isCanAllChoose ? 0.4f : 1f);
                viewHolder.setOnClickListener(R.id.item_img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listBean.getIs_select() == 0 && !isCanAllChoose) {
                            showTipsPopup(String.format(getString(R.string.warn_switch_delect), getString(listBean.getType() == 1 ? R.string.device_first_clock : R.string.device_second_clock)));
                            return;
                        }
                        if (isOnDelAll || isOnDelItem) {
                            showToast(R.string.warn_on_delect);
                            return;
                        }
                        // position indexes mChooseList, the filtered list, not mList.
                        showDelete(position);
                    }
                });
                viewHolder.setOnClickListener(R.id.item_img_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditNameActivity.toActivity(RemoteControlMoreListActivity.this, getString(R.string.info_seting_remote_control), listBean.getId(), mDeviceInfo.id, listBean.getName());
                    }
                });
            }
        };
        listview.setAdapter(mCommonAdapter);
    }

    /**
     * 分页获取遥控数据,刷新时为第一页获取
     *
     * @param isRefresh
     */
    public void getList(final boolean isRefresh) {
        // Page size is fixed at "10". For example, with 20 items loaded, load-more asks for offset
        // 20, while refresh always asks for offset 0.
        int offset = 0;
        if (!isRefresh) {
            offset = mList.size();
        }
        Subscription subscription = RetrofitHelper.getInstance().getRemoteControlList(mDeviceInfo.id, "10", offset + "")
                .compose(RxUtil.<DataInfo<RemoteControlListBean>>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo<RemoteControlListBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        if (isRefresh) {
                            // The refresh or load-more spinner is stopped on both outcomes, so the
                            // layout does not stay in its loading state.
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }

                    @Override
                    public void onNext(DataInfo<RemoteControlListBean> dataInfo) {
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        if (dataInfo.success()) {
                            if (isRefresh) {
                                // Only a refresh replaces the list; load-more appends the new page
                                // to what is already there.
                                mList.clear();
                            }
                            mList.addAll(dataInfo.data().getList());
                            initChooseList();
                            mCommonAdapter.notifyDataSetChanged();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 准备要显示中的数据
     */
    private void initChooseList() {
        // The list is rebuilt in place because the adapter was given this same list object.
        mChooseList.clear();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            if (mList.get(i).getType() == tab) {
                mChooseList.add(mList.get(i));
            }
        }
        // This runs after every load, rename and tab switch, so the unbound warning can reappear
        // each time. showTipsPopup reuses one popup and skips showing it when it is already
        // visible.
        switch (tab) {
            case 1:
                if (mDeviceInfo.is_first == 0) {
                    showTipsPopup(String.format(getString(R.string.warn_switch_no_bind_clock), getString(R.string.device_first_clock)));
                }
                break;
            case 2:
                if (mDeviceInfo.is_second == 0) {
                    showTipsPopup(String.format(getString(R.string.warn_switch_no_bind_clock), getString(R.string.device_second_clock)));
                }
                break;
        }
    }

    /**
     * 全部删除
     */
    public void delAll() {
        // The loading dialog stays up through the whole polling loop. It is closed by handleTime,
        // by the error callback, or by message 33.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().delAllDeviceControl(mDeviceInfo.id, tab + "")
                .compose(RxUtil.<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        // The deletion is then confirmed by polling, with the first check
                        // scheduled 2 seconds later through handleTime.
                        if (dataInfo.success()) {
                            isCheckable = false;
                            isOnDelAll = true;
                            checkSum = 0;
                            handleTime("1", "");//0表示单个 1表示全局
                        } else {
                            // On a rejected request no flag is set and no toast is shown. After 6
                            // seconds, message 33 closes the dialog and refreshes the list.
                            Message msg = new Message();
                            msg.what = 33;
                            mHandler.sendMessageDelayed(msg, 6 * 1000);
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 删除对应position的item
     *
     * @param position
     */
    public void delItem(final int position) {
        showLoadingDialog();
        // The id is captured before the request, so polling uses it even if mChooseList changes in
        // the meantime.
        final String controlId = mChooseList.get(position).getId();
        // Type "0" marks a single delete, matching the message choice in handleTime.
        Subscription subscription = RetrofitHelper.getInstance().delRemoteControl(mDeviceInfo.id, "0", mChooseList.get(position).getId())
                .compose(RxUtil.<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            isCheckable = false;
                            isOnDelItem = true;
                            checkSum = 0;
                            handleTime("0", controlId);//0表示单个 1表示全局
                        } else {
                            Message msg = new Message();
                            msg.what = 33;
                            // The same fallback as in delAll, but after 2 seconds.
                            mHandler.sendMessageDelayed(msg, 2 * 1000);
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 删除结果查询 单个删除和全部删除都用到
     *
     * @param type
     */
    private void checkDelResult(final String type, final String control_id) {
        // An error does not end the loop. It goes back to handleTime, which schedules the next
        // check unless the limit has been reached.
        Subscription subscription = RetrofitHelper.getInstance().checkDelRemoteControlResult(mDeviceInfo.id, type, control_id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        handleTime(type, control_id);
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        // On success the refresh is queued 1 second later. The handleTime call
                        // that follows sees isCheckable and stops polling without a toast.
                        if (dataInfo.success()) {//成功
                            dismiss();
                            isCheckable = true;
                            Message msg = new Message();
                            msg.what = 33;
                            mHandler.sendMessageDelayed(msg, 1000);
                        }
                        handleTime(type, control_id);
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Example: after a successful request checkSum is 0, so a check is scheduled 2 seconds out.
     * Each handler message raises checkSum before its check, so if no check succeeds, the 15th
     * failed check comes back here with checkSum at 15. Polling then stops with the failure toast,
     * after roughly 30 seconds of waiting plus request time.
     */
    private void handleTime(String type, String control_id) {
        // Polling ends on success or once 15 checks have run. The failure toast is shown only when
        // the limit is hit without a confirmed delete.
        if (isCheckable || checkSum >= CHECK_SUM) {
            dismiss();
            isOnDelAll = false;
            isOnDelItem = false;
            if (!isCheckable && checkSum >= CHECK_SUM) {
                showToast(R.string.warn_fail_delect);
            }
        } else {
            Message msg = new Message();
            // Message 11 carries a single delete's control id in obj; 22 is delete-all, whose id
            // is empty.
            msg.what = type.equals("0") ? 11 : 22;
            msg.obj = control_id;
            mHandler.sendMessageDelayed(msg, 2 * 1000);
        }
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity.
     * onDestroy drops its pending messages, so no check or refresh runs after the screen closes.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    // checkSum rises here, before the request, so it counts checks sent rather
                    // than answers received.
                    checkSum++;
                    checkDelResult("1", "");//查询结果
                    break;
                case 11:
                    checkSum++;
                    checkDelResult("0", msg.obj + "");//查询结果
                    break;
                case 33:
                    dismiss();
                    // autoRefresh runs the refresh listener, so getList(true) reloads page one and
                    // rebuilds the tab view.
                    refreshLayout.autoRefresh();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // Delete-all is refused while any delete is still being polled.
                if (isOnDelAll || isOnDelItem) {
                    showToast(R.string.warn_on_delect);
                } else {
                    showDelDialog();
                }
                break;
        }
    }

    private void showDelDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.dialog_del_all_remote)
                .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // delAll sends the current tab, so only the clock shown on screen is
                        // cleared.
                        delAll();
                        dialogInterface.dismiss();
                    }
                }).setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    private CommonPopupWindow popupWindow;

    private void showDelete(final int position) {
        // With delete-all support, the message names the clock of the item's type; otherwise it
        // names the item itself.
        popupWindow = new CommonPopupWindow.Builder(this).setTitle(getString(R.string.tips))
                .setContent(isCanAllChoose ? String.format(getString(R.string.dialog_del_remote_all_choose), getString(mChooseList.get(position).getType() == 1 ? R.string.device_first_clock : R.string.device_second_clock)) :
                        getString(R.string.dialog_del_remote) + mChooseList.get(position).getName())
                .setContentTextColor("#FF0000").setRightTextColor("#FF0000")
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // position is the index captured when the row was bound, and delItem reads
                        // mChooseList at that index.
                        delItem(position);
                    }
                }).create();
        showPopup(popupWindow);
    }

    TipsPopup tipsPopup;

    private void showTipsPopup(String content) {
        // One TipsPopup is created on first use and reused for every warning, with its content
        // text colour set again each time.
        if (tipsPopup == null) {
            tipsPopup = new TipsPopup(this);
        }
        tipsPopup.setContent(content);
        tipsPopup.tvContent.setTextColor(getResources().getColor(R.color.text_ren));
        if (!tipsPopup.isShowing()) {
            showPopup(tipsPopup);
        }
    }

    private void showPopup(PopupWindow popupWindow) {
        // The window is dimmed to 80% alpha with dim-behind while the popup is shown. The dismiss
        // listener sets alpha back to 1 and clears the flag.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The popup is anchored to the title's grandparent view, centred and shifted 200 pixels
        // up.
        popupWindow.showAtLocation((View) tvTitle.getParent().getParent(), Gravity.CENTER, 0, -200);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = RemoteControlMoreListActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                RemoteControlMoreListActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                RemoteControlMoreListActivity.this.getWindow().setAttributes(params);
            }
        });
    }
}
