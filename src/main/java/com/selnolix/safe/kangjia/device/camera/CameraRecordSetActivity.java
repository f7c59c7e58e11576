/*
 * Lets the user read and change a camera's recording schedule through the NetDevManager config
 * channel. On each resume the activity registers itself as the config callback and sends a 786
 * request. onCfgMsg fills the switch and both time fields when a 787 message arrives. The time
 * picker writes hour:minute text into those fields. The confirm button parses that text back into
 * a request sent as 784, and a 785 message ends the loading state with a success toast. The switch
 * starts from the isOpen extra until the device's data overwrites it.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.addapp.pickers.picker.TimePicker;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;

public class CameraRecordSetActivity extends BaseActivity implements NetDevManager.CBOnCfgMsg {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_camera_set_record_ll_start_time)
    LinearLayout llStartTime;
    @BindView(R.id.activity_camera_set_record_ll_end_time)
    LinearLayout activityCameraSetRecordLlEndTime;
    @BindView(R.id.activity_camera_set_record_btn_sure)
    Button btnSure;
    @BindView(R.id.activity_camera_set_record_switch)
    Switch mSwitch;
    @BindView(R.id.activity_camera_set_record_tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.activity_camera_set_record_tv_end_time)
    TextView tvEndTime;
    /**
     * Created on first use and then kept, so later calls reuse the same picker and only replace
     * its range and listener.
     */
    TimePicker picker;
    /**
     * Latest record settings parsed from a 787 message, replaced each time one arrives.
     */
    CppStruct.SMsgAVIoctrlGetRecordResp getRecordResp;
    /**
     * Channel copied from the last 787 message; it is 0 before one arrives.
     */
    int channel=0;

    private DeviceInfo mDeviceInfo;
    private CommonPopupWindow commonPopupWindow;
    private NetDevManager.DevNode devNode;

    public static void toActivity(Context context, DeviceInfo deviceInfo, boolean isOn) {
        Intent intent = new Intent(context, CameraRecordSetActivity.class);
        intent.putExtra("device_info", deviceInfo);
        intent.putExtra("isOpen", isOn);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_record_set;
    }

    @Override
    public void init() {
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        boolean isOpen = getIntent().getBooleanExtra("isOpen", false);
        // Looked up once by device number and used for every setConfig call on this screen; init
        // needs the device_info extra to be present.
        devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);

        tvTitle.setText(R.string.record_title);

        mSwitch.setChecked(isOpen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume rather than init, so the request below is sent again and the form
        // refreshed each time the screen returns to the front.
        NetDevManager.getInstance().setConfigCB(this);
        // request the current record configuration
        NetDevManager.getInstance().setConfig(devNode, 786, null);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before teardown so no further device messages reach this destroyed
        // activity.
        NetDevManager.getInstance().clearConfigCB(this);
        devNode = null;
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.activity_camera_set_record_ll_start_time, R.id.activity_camera_set_record_ll_end_time, R.id.activity_camera_set_record_btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_camera_set_record_ll_start_time:
                onTimePicker(true);
                break;
            case R.id.activity_camera_set_record_ll_end_time:
                onTimePicker(false);
                break;
            case R.id.activity_camera_set_record_btn_sure:
                String start= tvStartTime.getText().toString();
                String end= tvEndTime.getText().toString();
                // If either field is empty, nothing is sent and a toast asks for a time; the split
                // and parse below need both values in hour:minute form.
                if(TextUtils.isEmpty(start)|| TextUtils.isEmpty(end)){
                    showToast(R.string.please_choose_record_time);
                    return;
                }
                showLoadingDialog();
                // Each text has the form hour:minute, e.g. "08:30" splits into "08" and "30",
                // which parseByte turns into 8 and 30.
                String[] startTimes=start.split(":");
                String[] endTimes=end.split(":");

                CppStruct.SMsgAVIoctrlGetRecordReq subData = new CppStruct.SMsgAVIoctrlGetRecordReq();
                subData.startHour = Byte.parseByte(String.valueOf(startTimes[0]));
                subData.startMins = Byte.parseByte(String.valueOf(startTimes[1]));
                subData.closeHour = Byte.parseByte(String.valueOf(endTimes[0]));
                subData.closeMins = Byte.parseByte(String.valueOf(endTimes[1]));
                // On maps to recordType 4 and off maps to 0; the handler below treats any nonzero
                // type as on.
                subData.recordType = mSwitch.isChecked() ? 4 : 0;
                // send the new record configuration
                NetDevManager.getInstance().setConfig(devNode, 784, CppStruct.toBuffer(subData));
                break;
        }
    }


    public void onTimePicker(final boolean isStart) {
        if (picker == null) {
            picker=new TimePicker(this, 3);
        }
        // The range covers the whole day, 0:00 to 23:59, and is set again on every call.
        picker.setRangeStart(0, 0);
        picker.setRangeEnd(23, 59);
        picker.setTopLineVisible(false);
        picker.setLineVisible(false);
        picker.setWheelModeEnable(false);
        picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
            @Override
            public void onTimePicked(String hour, String minute) {
                // isStart picks the target field; the text is the picked hour and minute joined by
                // a colon, so the confirm button can split it again.
                if(isStart){
                    tvStartTime.setText(hour+":"+minute);
                }else {
                    tvEndTime.setText(hour+":"+minute);
                }
            }
        });
        picker.show();
    }

    @Override
    public void onCfgMsg(String devID, int ioctrl, byte[] data) {
        switch (ioctrl) {
            case 787:
                getRecordResp = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlGetRecordResp.class);
                mSwitch.setChecked(getRecordResp.recordType != 0);
                // Values under 10 get a leading zero so the fields match the picker's two-part
                // text, e.g. startHour 7 and startMins 5 become "07:05".
                String startH =getRecordResp.startHour < 10 ? "0"+getRecordResp.startHour : getRecordResp.startHour+"";
                String startM =getRecordResp.startMins < 10 ? "0"+getRecordResp.startMins : getRecordResp.startMins+"";
                String closeH =getRecordResp.closeHour < 10 ? "0"+getRecordResp.closeHour : getRecordResp.closeHour+"";
                String closeM = getRecordResp.closeMins < 10 ? "0"+getRecordResp.closeMins : getRecordResp.closeMins+"";

                tvStartTime.setText(startH+":"+startM);
                tvEndTime.setText(closeH+":"+closeM);
                channel=getRecordResp.channel;
                break;
            case 785:
                // This dismiss() pairs with the showLoadingDialog call made when the confirm
                // button sent the 784 request.
                dismiss();
                showToast(R.string.record_set_success);
                break;
        }
    }


}
