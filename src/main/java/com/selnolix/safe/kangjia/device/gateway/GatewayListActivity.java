/*
 * Lists the user's gateways and pairs one new device through the gateway the user picks. The list
 * is reloaded from the server on each resume and on pull-to-refresh. Tapping a row asks that
 * gateway to enter pairing mode, and on success waitForDevice polls its status and stores the
 * reported device in mFound, next to the chosen gateway in mGateway. addDevice sends those two
 * fields and the model in machineInfo when the add button is pressed. Only one poll is tracked at
 * a time: a new tap unsubscribes mPairing first.
 */
package com.selnolix.safe.kangjia.device.gateway;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.GatewayInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.ServerDeviceInfo;
import com.selnolix.safe.kangjia.device.activity.SuccessResultActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceIdInfo;
import com.selnolix.safe.kangjia.event.RefreshDeviceList;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * Adds a device of the chosen model through one of the user's gateways: tapping a gateway puts it
 * in pairing mode, the gateway is asked every second what it found, and the found device is added
 * under the name typed. The add icon binds a new gateway.
 */
public class GatewayListActivity extends BaseActivity {

    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_found)
    LinearLayout mLlFound;
    @BindView(R.id.tv_found)
    TextView mTvFound;
    @BindView(R.id.edt_name)
    EditText mEdtName;
    @BindView(R.id.btn_add)
    Button mBtnAdd;

    /**
     * Model being added, read from the intent in init. Its id goes into addDevice and its name
     * into the found-device text and the default device name.
     */
    private MachineInfo machineInfo;
    /**
     * Backing list handed to mAdapter. It is cleared and refilled in place, so the adapter keeps
     * the same reference.
     */
    private final List<GatewayInfo> mGatewayInfos = new ArrayList<>();
    private CommonAdapter<GatewayInfo> mAdapter;
    /**
     * Gateway tapped last. It is set before pairing starts, and addDevice reads its id.
     */
    private GatewayInfo mGateway;
    /**
     * Device reported by the poll. It is reset to null on each tap and set only from a successful
     * status reply that carries data; mLlFound is hidden when it is reset and shown only when it
     * is set.
     */
    private ServerDeviceInfo mFound;
    /**
     * Handle to the running status poll, kept so the next tap can cancel it before starting over.
     */
    private Subscription mPairing;

    /**
     * MachineInfo is Parcelable, so it travels as an extra under the same key that init reads
     * back.
     */
    public static void toActivity(Context context, MachineInfo machineInfo) {
        Intent intent = new Intent(context, GatewayListActivity.class);
        intent.putExtra("machineInfo", machineInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gateway_list;
    }

    @Override
    public void init() {
        machineInfo = getIntent().getParcelableExtra("machineInfo");
        setTitleText(R.string.gateway_choose_title);
        mIvRight.setImageResource(R.mipmap.device_icon_add);
        mIvRight.setVisibility(View.VISIBLE);
        mAdapter = new CommonAdapter<GatewayInfo>(this, mGatewayInfos, R.layout.item_gateway_user) {
            @Override
            public void convert(ViewHolder holder, GatewayInfo gateway, int position) {
                holder.setText(R.id.tv_name, gateway.name);
                holder.setText(R.id.tv_connect_way, gateway.code);
                // version is a numeric string: below 4 shows the first gateway icon, 4 and up the
                // second. For example "3" gives wangguan_1 and "4" gives wangguan_2.
                // Integer.valueOf throws on text that is not a number.
                holder.setImageResource(R.id.img_gateway, Integer.valueOf(gateway.version) < 4 ?
                        R.mipmap.wangguan_1_72px_png : R.mipmap.wangguan_2_72px_png);
            }
        };
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into mGatewayInfos, the list the adapter shows.
                startPairing(mGatewayInfos.get(position));
            }
        });
        // Load-more is off, so pull-down refresh and onResume are the only paths that call
        // getGatewayList.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getGatewayList();
            }
        });
    }

    /** Reloads on every return, so a gateway bound meanwhile shows up. */
    @Override
    protected void onResume() {
        super.onResume();
        getGatewayList();
    }

    /**
     * Replaces the gateway rows with the server's list. The refresh spinner is stopped on both
     * success and error so it does not stay spinning; on a failed reply the old rows stay and the
     * message is shown.
     */
    private void getGatewayList() {
        addSubscrebe(RetrofitHelper.getInstance().getGatewayList(0)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<GatewayInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        mRefreshLayout.finishRefresh();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<GatewayInfo>> info) {
                        mRefreshLayout.finishRefresh();
                        if (info.success()) {
                            // Clear and then addAll keeps the list object the adapter holds;
                            // notifyDataSetChanged then redraws the rows.
                            mGatewayInfos.clear();
                            mGatewayInfos.addAll(info.data().list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(info.msg());
                        }
                    }
                }));
    }

    /**
     * Cancels any running poll so two polls cannot both fill mFound, then clears and hides the
     * previous result. It then asks the gateway to enter pairing mode. The server message is shown
     * either way, and only a successful reply starts waitForDevice.
     */
    private void startPairing(final GatewayInfo gateway) {
        if (mPairing != null) {
            mPairing.unsubscribe();
        }
        mGateway = gateway;
        mFound = null;
        mLlFound.setVisibility(View.GONE);
        showLoadingDialog();
        addSubscrebe(RetrofitHelper.getInstance().goBandingMode(gateway.id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo info) {
                        dismiss();
                        showToast(info.msg());
                        if (info.success()) {
                            waitForDevice(gateway);
                        }
                    }
                }));
    }

    /** Asks the gateway once a second, for a minute, until it reports a device or an error. */
    private void waitForDevice(final GatewayInfo gateway) {
        // interval ticks every second and take(60) caps it at 60 ticks. concatMap runs one status
        // request per tick, in order, and takeUntil stops at the first reply that failed or
        // carries data while still passing that reply on. last delivers only the final reply.
        // Example: replies empty, empty, device gives one onNext with the device after about 3 s.
        // If all 60 replies succeed empty, the 60th is delivered and its message is shown.
        mPairing = Observable.interval(1, TimeUnit.SECONDS).take(60)
                .concatMap(t -> RetrofitHelper.getInstance().checkBandingStatus(gateway.id))
                .takeUntil(info -> !info.success() || info.data() != null)
                .last()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ServerDeviceInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        // No loading dialog is open while polling, so only the shared failure
                        // handler runs.
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<ServerDeviceInfo> info) {
                        // Only a successful reply with data counts as found. A failed reply, or a
                        // 60th reply that is still empty, ends here with its message.
                        if (info.success() && info.data() != null) {
                            mFound = info.data();
                            // The text combines the model name and the device id. The name field
                            // is prefilled with the model name so the user can edit it before
                            // adding.
                            mTvFound.setText(getString(R.string.gateway_found_device, machineInfo.name, mFound.device_id));
                            mEdtName.setText(machineInfo.name);
                            mLlFound.setVisibility(View.VISIBLE);
                        } else {
                            showToast(info.msg());
                        }
                    }
                });
        // Also added through addSubscrebe like the other requests on this screen, besides the
        // mPairing handle that startPairing uses.
        addSubscrebe(mPairing);
    }

    /**
     * Sends the trimmed name, the model id, the chosen gateway's id and both ids of the found
     * device. It reads mGateway and mFound, so a device must have been found first.
     */
    private void addDevice() {
        showLoadingDialog();
        addSubscrebe(RetrofitHelper.getInstance().addDevice(mEdtName.getText().toString().trim(), machineInfo.id,
                mGateway.id, mFound.server_device_id, mFound.device_id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<DeviceIdInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<DeviceIdInfo> info) {
                        dismiss();
                        if (info.success()) {
                            // Posted before this screen finishes, so subscribers to
                            // RefreshDeviceList can reload their devices.
                            RxBus.getDefault().post(new RefreshDeviceList());
                            SuccessResultActivity.toActivity(mActivity);
                            finish();
                        } else {
                            showToast(info.msg());
                        }
                    }
                }));
    }

    @OnClick({R.id.iv_right, R.id.btn_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                // Binding happens on its own screen, and onResume reloads the list on return so
                // the new gateway appears.
                BindGatewayActivity.toActivity(this);
                break;
            case R.id.btn_add:
                addDevice();
                break;
        }
    }
}
