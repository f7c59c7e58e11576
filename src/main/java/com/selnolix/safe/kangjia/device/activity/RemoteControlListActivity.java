/*
 * Lists the remote controls bound to one device, loading them in pages of ten, and lets the user
 * rename one, delete one or delete all. Deletion happens in two phases. The delete request only
 * starts the job, then the mHandler message loop polls checkDelResult every two seconds until the
 * server reports success or CHECK_SUM polls have run; on success the list is reloaded. While a
 * deletion is being polled, isOnDelAll or isOnDelItem is set and blocks a new one, and isCheckable
 * and checkSum carry the poll state between handleTime, the handler and checkDelResult. Rename
 * results arrive as UpdataControlListEvent and patch the matching row in place.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.bean.RemoteControlListBean;
import com.selnolix.safe.kangjia.event.UpdataControlListEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;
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

public class RemoteControlListActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private CommonAdapter<RemoteControlListBean.ListBean> mCommonAdapter;
    /**
     * Backing list shared with the adapter; the load-more offset is taken from its size.
     */
    List<RemoteControlListBean.ListBean> mList = new ArrayList<>();
    DeviceInfo mDeviceInfo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private CommonPopupWindow popupWindow;
    TipsPopup tipsPopup;

    /**
     * Becomes true once a poll reports the deletion done; handleTime reads it to end the poll
     * loop.
     */
    boolean isCheckable = false;
    /**
     * Set while a delete-all or a single delete is being polled; while either flag is true, both
     * delete buttons only show a warning.
     */
    boolean isOnDelAll = false;
    boolean isOnDelItem = false;

    int delItem = 0;
    /**
     * Counts the polls for the current deletion; it is reset when a delete request is accepted and
     * compared with CHECK_SUM in handleTime.
     */
    private int checkSum = 0;
    /**
     * Poll limit: with 2000 ms between polls, 15 polls mean about 30 seconds of waiting, plus
     * request time, before the deletion is reported as failed.
     */
    private final int CHECK_SUM = 15;


    public static void toActivity(Context context, DeviceInfo info) {
        Intent intent = new Intent(context, RemoteControlListActivity.class);
        intent.putExtra("device_info", info);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remote_control;
    }

    @Override
    public void init() {
        tvTitle.setText(R.string.title_remote_control);
        // The device arrives as a Parcelable extra; every request in this screen uses its id.
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        initAdapter();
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
        // The first page is requested directly with offset 0, not through the refresh control.
        getList(true);
        addRxBusSubscribe(UpdataControlListEvent.class, new Action1<UpdataControlListEvent>() {
            @Override
            public void call(UpdataControlListEvent updataControlListEvent) {
                // Renames only the first row whose id matches the event, then redraws the list.
                int size = mList.size();
                for (int i = 0; i < size; i++) {
                    if (mList.get(i).getId().equals(updataControlListEvent.control_id)) {
                        mList.get(i).setName(updataControlListEvent.name);
                        break;
                    }
                }
                mCommonAdapter.notifyDataSetInvalidated();
            }
        });
    }


    private void initAdapter() {
        mCommonAdapter = new CommonAdapter<RemoteControlListBean.ListBean>(this, mList, R.layout.item_remote_control_list) {
            @Override
            public void convert(ViewHolder viewHolder, RemoteControlListBean.ListBean listBean, int i) {
                // A row with an empty name shows its code instead.
                viewHolder.setText(R.id.item_tv_name, listBean.getName().equals("") ? listBean.getCode() : listBean.getName());
                viewHolder.setOnClickListener(R.id.item_img_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A single delete cannot start while any deletion is still being polled.
                        if (isOnDelAll || isOnDelItem) {
                            showToast(R.string.warn_on_delect);
                            return;
                        }
                        showDelete(i);
                    }
                });
                viewHolder.setOnClickListener(R.id.item_img_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditNameActivity.toActivity(RemoteControlListActivity.this, getString(R.string.info_seting_remote_control), listBean.getId(), mDeviceInfo.id, listBean.getName());
                    }
                });
            }
        };
        listview.setAdapter(mCommonAdapter);
    }

    //获取列表
    @SuppressLint("CheckResult")
    public void getList(boolean isRefresh) {
        // Refresh asks from offset 0; load-more continues after the rows already held. For
        // example, with 20 rows loaded the request sends page size "10" and offset "20".
        int offset = 0;
        if (!isRefresh) {
            offset = mList.size();
        }
        Subscription subscription = RetrofitHelper.getInstance().getRemoteControlList(mDeviceInfo.id, "10", offset + "")
                .compose(RxUtil.<DataInfo<RemoteControlListBean>>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo<RemoteControlListBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Both callbacks close the indicator that matches isRefresh, so the pull
                        // or load animation always ends.
                        doFailed();
                        if (isRefresh) {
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
                            // Only a refresh clears the old rows; load-more appends the new page
                            // after them.
                            if (isRefresh) {
                                mList.clear();
                            }
                            mList.addAll(dataInfo.data().getList());
                            mCommonAdapter.notifyDataSetChanged();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    //删除全部
    @SuppressLint("CheckResult")
    public void delAll() {
        // The loading dialog stays open through all the polling and is closed by handleTime, by
        // message 33 or by onError.
        showLoadingDialog();
        // Type "1" with an empty control id requests deletion of every control; the poll for it
        // uses the same type code.
        Subscription subscription = RetrofitHelper.getInstance().delRemoteControl(mDeviceInfo.id, "1", "")
                .compose(RxUtil.<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();

                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            // The request was accepted, so polling starts: reset the flags and the
                            // counter, then handleTime schedules the first poll as message 22 two
                            // seconds later.
                            isCheckable = false;
                            isOnDelAll = true;
                            checkSum = 0;
                            handleTime("1", "");

                        } else {
                            // A rejected request is not polled; after 6 s, message 33 closes the
                            // dialog and reloads the list.
                            Message m = new Message();
                            m.what = 33;
                            mHandler.sendMessageDelayed(m, 6000);
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    //删除单个
    public void delItem(final int position) {
        showLoadingDialog();
        final String controlId = mList.get(position).getId();
        // Type "0" together with the control id requests deletion of that one control.
        Subscription subscription = RetrofitHelper.getInstance().delRemoteControl(mDeviceInfo.id, "0", mList.get(position).getId())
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
                            // The id was read from mList when the request was sent, using the
                            // position captured at click time.
                            handleTime("0", controlId);
                        } else {
                            // A rejected single delete is not polled; after 2 s, message 33 closes
                            // the dialog and reloads the list.
                            Message m = new Message();
                            m.what = 33;
                            mHandler.sendMessageDelayed(m, 2000);
                        }
                    }
                });

        addSubscrebe(subscription);
    }


    /**
     * Runs one poll. Every outcome goes back to handleTime, which decides whether to poll again.
     */
    private void checkDelResult(final String type, final String control_id) {
        Subscription subscription = RetrofitHelper.getInstance().checkDelRemoteControlResult(mDeviceInfo.id, type, control_id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed poll request counts as not yet done, so handleTime schedules
                        // the next poll or gives up.
                        handleTime(type, control_id);
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        // On success: close the dialog, set isCheckable and schedule a reload one
                        // second later. The handleTime call below then sees isCheckable and clears
                        // the in-progress flags without scheduling another poll.
                        if (dataInfo.success()) {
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


    private void handleTime(String type, String control_id) {
        //如果删除成功，或者重试周期达到设定周期
        if (isCheckable || checkSum >= CHECK_SUM) {
            dismiss();
            isOnDelAll = false;
            isOnDelItem = false;
            // The failure toast appears only when the limit was reached without success; success
            // ends the loop quietly.
            if (!isCheckable && checkSum >= CHECK_SUM) {
                showToast(R.string.warn_fail_delect);
            }
        } else {
            Message msg = new Message();
            // Type "0" schedules message 11 and carries the control id in obj; any other type
            // schedules message 22.
            msg.what = type.equals("0") ? 11 : 22;
            msg.obj = control_id;
            mHandler.sendMessageDelayed(msg, 2000);
        }
    }


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages 11 and 22 count one more poll and then run it; message 33 closes the dialog
            // and reloads the list through the refresh listener.
            switch (msg.what) {
                case 11:
                    checkSum++;
                    checkDelResult("0", msg.obj + "");
                    break;
                case 22:
                    checkSum++;
                    checkDelResult("1", "");
                    break;
                case 33:
                    dismiss();
                    refreshLayout.autoRefresh();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending poll or reload message, so none runs after the activity is destroyed.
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
                // Delete-all is also blocked while a deletion is being polled.
                if (isOnDelAll || isOnDelItem) {
                    showToast(R.string.warn_on_delect);
                    return;
                }
                showDelDialog();
                break;
            default:
                break;
        }
    }

    private void showDelDialog() {
        // The positive button starts delete-all; the neutral button only closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.dialog_del_all_remote).setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delAll();
                dialog.dismiss();
            }
        }).setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    //删除面板显示
    private void showDelete(final int position) {
        popupWindow = new CommonPopupWindow.Builder(this)
                .setTitle(getString(R.string.tips))
                .setContent(getString(R.string.dialog_del_remote) + mList.get(position).getName())
                .setContentTextColor("#FF0000")
                .setRightTextColor("#FF0000")
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed first, so its dismiss listener restores the
                        // window before delItem shows the loading dialog.
                        popupWindow.dismiss();
                        delItem(position);
                    }
                }).create();
        showPopup(popupWindow);
    }


    /**
     * 显示提示
     */
    private void showTipsPopup(String content) {
        // A single TipsPopup is created lazily and reused; it is shown only if it is not already
        // on screen.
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
        // Dims the screen with alpha 0.8 and FLAG_DIM_BEHIND; the dismiss listener below sets
        // alpha back to 1 and clears the flag.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchored to the title's grandparent view and centred, then moved 200 px above the
        // middle.
        popupWindow.showAtLocation((View) tvTitle.getParent().getParent(), Gravity.CENTER, 0, -200);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
