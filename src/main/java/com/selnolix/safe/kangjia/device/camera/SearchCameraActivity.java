/*
 * Finds cameras on the local network through NetDevManager and lists each device ID once. When the
 * user confirms one, it connects to that device and then registers it with the server for the
 * MachineInfo passed to toActivity. Control runs from init to initData (callback registration) and
 * then searchCamera on a worker thread. From there wifiSearchCallBack posts to handler, which
 * refreshes the list. A bind click goes through showAddPop, popup validation and bind (addDev plus
 * reconnectAll), then onConnect and addDevice. chooseItem and isBind carry the confirmed choice
 * from the popup to onConnect. onDestroy disconnects all devices and detaches every callback from
 * the shared manager.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.Utils;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.activity.SuccessResultActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceIdInfo;
import com.selnolix.safe.kangjia.event.RefreshDeviceList;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.vs98.manager.NetDevManager;
import com.vs98.tsclient.dao.DevItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Receives discovery, connection and configuration callbacks from NetDevManager after initData
 * registers it.
 */
public class SearchCameraActivity extends BaseActivity implements NetDevManager.WifiCallBack, NetDevManager.CBOnMessage, NetDevManager.CBOnCfgMsg {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_search_camera_recyclerview)
    RecyclerView recyclerview;

    /**
     * Created on the first showAddPop and reused afterwards, together with its confirm listener.
     */
    AddCameraPopupWindow addCameraPopupWindow;

    CommonAdapter<DevItem> commonAdapter;

    /**
     * The adapter's backing list. isUpdata keeps each device ID in it at most once.
     */
    List<DevItem> devList;

    private final int UPDATA_LIST = 1111;

    /**
     * Shared singleton. onDestroy sets this field to null, so any use after that throws a
     * NullPointerException.
     */
    private NetDevManager manager = NetDevManager.getInstance();
    /**
     * The device confirmed in the popup. It is created on the first confirm and overwritten by
     * later ones.
     */
    private DevItem chooseItem;
    /**
     * Set when the popup is confirmed and cleared at the start of addDevice. Only the first
     * matching successful connection after a confirm therefore sends a server registration.
     */
    private boolean isBind = false;
    private MachineInfo machineInfo;

    /**
     * Keys the extra by the simple class name, which is the same key init uses to read it back.
     */
    public static void toActivity(Context context, MachineInfo machineInfo) {
        Intent intent = new Intent(context, SearchCameraActivity.class);
        intent.putExtra(MachineInfo.class.getSimpleName(), machineInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_camera;
    }

    @Override
    public void init() {
        machineInfo = getIntent().getParcelableExtra(MachineInfo.class.getSimpleName());
        setTitleText(R.string.egg_search_camera);
        tvRight.setText(R.string.egg_search_camera_restart);
        tvRight.setVisibility(View.VISIBLE);
        Utils.init(this);
        // initData must come first because initAdapter takes the devList it creates. The search
        // starts last so that commonAdapter exists before any discovery result asks it to refresh.
        initData();
        initAdapter();
        searchCamera();
    }

    @Override
    protected void onDestroy() {
        manager.disconnectAll();
        // Clears all three callbacks so the singleton manager stops calling into this finished
        // activity.
        manager.setWifiCallBack(null);
        manager.setMessageCB(null);
        manager.setConfigCB(null);
        manager = null;
        super.onDestroy();
    }

    private void initData() {
        devList = new ArrayList<>();
        manager.initialize(0, 1);
        manager.setWifiCallBack(this);
        manager.setMessageCB(this);
        manager.setConfigCB(this);
    }

    private void initAdapter() {
        // Each row shows the device ID. Its bind button opens the popup prefilled with that row's
        // ID, name, user and password.
        commonAdapter = new CommonAdapter<DevItem>(mActivity, devList, R.layout.adapter_search_camera_item) {
            @Override
            public void convert(ViewHolder viewHolder, DevItem devItem) {
                viewHolder.setText(R.id.adapter_item_tv_name, devItem.getDevID());
                viewHolder.setOnClickListener(R.id.adapter_item_tv_bind, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddPop(devItem.getDevID(), devItem.getDevName(), devItem.getUser(), devItem.getPass());
                    }
                });
            }
        };
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerview.setAdapter(commonAdapter);
    }

    /**
     * Adds the device, asks the manager to reconnect, then checks the node's last error code right
     * away. Codes -3 to -7 close the loading dialog and show a specific message; for example, -4
     * shows the user or password error. Code -8 shows a message but leaves the dialog open. A
     * ready node, code 0 or any other code leaves the dialog for onConnect or onError to close.
     */
    private void bind(DevItem devItem) {
        if (null == devItem) {
            return;
        }
        showLoadingDialog();
        NetDevManager.DevNode node = manager.addDev(devItem);
        manager.reconnectAll(true);
        if (!node.isReady()) {
            int code = node.getLastErrCode();
            if (0 != code) {
                switch (code) {
                    case -3:
                        dismiss();
                        showToast(R.string.camera_err_no_find_dev);
                        break;
                    case -4:
                        dismiss();
                        showToast(R.string.camera_err_USER_PASSWORD);
                        break;
                    case -5:
                        dismiss();
                        showToast(R.string.camera_err_DEVICE_OFFLINE);
                        break;
                    case -6:
                        dismiss();
                        showToast(R.string.camera_err_ODM_DIFFERENT);
                        break;
                    case -7:
                        dismiss();
                        showToast(R.string.camera_err_EXCEED_MAX_SESSION);
                        break;
                    case -8:
                        showToast(R.string.camera_err_DEVICE_DeviceSleep);
                        break;
                }
            }
        }
    }


    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:

                // The dialog closes after a fixed 2000 ms, whether or not the search is done.
                // Devices found later still appear in the list.
                showLoadingDialog();
                searchCamera();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 2000);
                break;
        }
    }

    private void showAddPop(String id, String devName, String name, String pwd) {
        if (addCameraPopupWindow == null) {
            addCameraPopupWindow = new AddCameraPopupWindow(this);
            // The listener is attached only once, when the popup is built. Its parameters come
            // from the popup and shadow the outer ones. Checks run in order: empty name, empty
            // password, then a password shorter than 5 characters. For example, "1234" has length
            // 4, which is less than 5, so it is rejected.
            addCameraPopupWindow.setOnSureBtnCall(new AddCameraPopupWindow.OnSureBtnCall() {
                @Override
                public void onClick(String id, String devName, String userName, String pwd) {
                    if (TextUtils.isEmpty(devName)) {
                        showToast(R.string.please_input_dev_name);
                    } else if (TextUtils.isEmpty(pwd)) {
                        showToast(R.string.please_input_camera_pwd);
                    } else if (pwd.length() < 5) {
                        showToast(R.string.please_input_camera_pwd_max);
                    } else {
                        if (null == chooseItem) {
                            chooseItem = new DevItem();
                        }
                        chooseItem.setDevID(id);
                        chooseItem.setDevName(devName);
                        chooseItem.setUser(userName);
                        chooseItem.setPass(pwd);
                        isBind = true;
                        bind(chooseItem);
                    }
                }
            });
        }
        // Prefills at most 7 characters. A 10-character name keeps only its first 7.
        if (devName.length() > 7) {
            devName = devName.substring(0, 7);
        }
        addCameraPopupWindow.setID(id);
        addCameraPopupWindow.setDevName(devName);
        addCameraPopupWindow.setUserName(name);
        addCameraPopupWindow.setPwd(pwd);
        showPopup(addCameraPopupWindow);
    }


    private void showPopup(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 0.4 alpha while the popup shows. The dismiss listener below
        // restores alpha 1 and removes the dim flag.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Anchors on the title's grandparent view, centered and shifted 200 px up.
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


    private void searchCamera() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. Results are expected on the WifiCallBack registered in
                // initData.
                manager.wifiCheckOutDevice(mActivity);
            }
        }).start();
    }

    /**
     * Returns true only for a non-empty ID that is not in devList yet. If the list holds "A1",
     * another "A1" returns false and is skipped.
     */
    private boolean isUpdata(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        int count = devList.size();
        for (int i = 0; i < count; i++) {
            if (devList.get(i).getDevID().equals(deviceId)) {
                return false;
            }
        }
        return true;
    }

    private void addDevice(final String devId) {
        // Cleared before the null check, so a pending bind ends even if there is no chosen item.
        isBind = false;
        if (null == chooseItem) {
            return;
        }
        Subscription subscription = RetrofitHelper.getInstance().addDevice(chooseItem.getDevName(), machineInfo.id, "0", devId, "", chooseItem.getUser(), chooseItem.getPass())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<DeviceIdInfo>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        doFailed();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo<DeviceIdInfo> dataInfo) {
                        dismiss();
                        // On success the popup closes, other screens are told to refresh their
                        // device lists, and this screen is replaced by the success screen.
                        if (dataInfo.success()) {   //添加成功
                            addCameraPopupWindow.dismiss();
                            RxBus.getDefault().post(new RefreshDeviceList());
                            SuccessResultActivity.toActivity(mActivity);
                            finish();
                        } else {
                            // On a rejected request only the server message is shown, and the
                            // popup stays open for another try.
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);

    }


    @Override
    public void wifiSearchCallBack(String devid, String devip, String nonce, int extend) {
        // devList is changed on the main thread through handler, and the adapter is told there
        // too. "admin" only prefills the popup.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isUpdata(devid)) {
                    DevItem devItem = new DevItem();
                    devItem.setDevID(devid);
                    // New entries use the machine's name as the default device name, which
                    // showAddPop cuts to 7 characters.
                    devItem.setDevName(machineInfo.name);
                    devItem.setUser("admin");
                    devItem.setPass("admin");
                    devList.add(devItem);
                    // Sent to the same handler after the list change, so notifyDataSetChanged runs
                    // once this runnable has added the item.
                    Message message = new Message();
                    message.what = UPDATA_LIST;
                    message.obj = devid;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onConnect(String s, boolean b) {
        if (b) { //连接成功
            // Registers only when a bind is pending and the connected ID matches the chosen item.
            // Every other connect result just closes the loading dialog.
            if (isBind && null != chooseItem && chooseItem.getDevID().equals(s)) {
                addDevice(s);
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onError(String s, String s1, int i) {
        // Treats any error from the manager as a failure and closes the loading dialog, whichever
        // device it concerns.
        doFailed();
        dismiss();
    }

    /**
     * Built with the activity as a field, so it uses the Looper of the thread that creates the
     * activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATA_LIST) {
                commonAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Configuration messages are received but not acted on.
     */
    @Override
    public void onCfgMsg(String s, int i, byte[] bytes) {

    }
}
