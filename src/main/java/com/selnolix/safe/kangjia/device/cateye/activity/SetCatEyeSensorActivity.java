/*
 * Edits the cat-eye doorbell sensor settings: one monitor switch and four option checkboxes
 * (network push, video recording, bell alarm, video call). The current values come in as a
 * parcelable extra and are shown by setSwitchStatus. commitUpdate sends the chosen values to the
 * device by device id. The outcome arrives later as a "doorbell_params_response" command on the
 * RxBus subscription set up in init. On success the stored parameters are updated, the screen
 * closes and a CatEyeUpdataEvent is posted; on failure the controls go back to the stored values.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.command.ndk.CommandControl;
import cn.garlefen.nimlib.entity.CommandJson;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.cateye.event.CatEyeUpdataEvent;
import com.selnolix.safe.kangjia.device.cateye.event.NIMMessageTextAction;
import com.selnolix.safe.utils.RxBus;

import rx.functions.Action1;

public class SetCatEyeSensorActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_cat_eye_sensor_switch)
    Switch mSwitch;
    @BindView(R.id.activity_cat_eye_sensor_tv_title_net)
    TextView tvTitleNet;
    @BindView(R.id.activity_cat_eye_sensor_cb_net)
    CheckBox cbNet;
    @BindView(R.id.activity_cat_eye_sensor_tv_title_video)
    TextView tvTitleVideo;
    @BindView(R.id.activity_cat_eye_doorbell_cb_video)
    CheckBox cbVideo;
    @BindView(R.id.activity_cat_eye_sensor_tv_title_bell)
    TextView tvTitleBell;
    @BindView(R.id.activity_cat_eye_doorbell_cb_bell)
    CheckBox cbBell;
    @BindView(R.id.activity_cat_eye_sensor_tv_title_call)
    TextView tvTitleCall;
    @BindView(R.id.activity_cat_eye_sensor_cb_call)
    CheckBox cbCall;
    @BindView(R.id.activity_cat_eye_sensor_btn_commit)
    Button btnCommit;
    @BindView(R.id.activity_cat_eye_sensor_rl_net)
    RelativeLayout rlNet;
    @BindView(R.id.activity_cat_eye_sensor_rl_video)
    RelativeLayout rlVideo;
    @BindView(R.id.activity_cat_eye_sensor_rl_bell)
    RelativeLayout rlBell;
    @BindView(R.id.activity_cat_eye_sensor_rl_call)
    RelativeLayout rlCall;

    /**
     * Values last confirmed by the device. The controls are reset from this object on failure, and
     * it is overwritten only after a successful response.
     */
    DoorbellSensorParam doorbellSensorParam;
    String device_id;
    /**
     * Set by commitUpdate and cleared only when a doorbell_params_response arrives, so a second
     * commit cannot start while one is pending.
     */
    boolean isCommitting = false;

    /**
     * The parameters are stored under the class's simple name and the id under "device_id"; init
     * reads them back with these same keys.
     */
    public static void toActivity(Activity context, DoorbellSensorParam doorbellSensorParam, String device_id){
        Intent intent = new Intent(context, SetCatEyeSensorActivity.class);
        intent.putExtra(DoorbellSensorParam.class.getSimpleName(), doorbellSensorParam);
        intent.putExtra("device_id", device_id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cat_eye_sensor;
    }

    @Override
    public void init() {
        doorbellSensorParam = getIntent().getParcelableExtra(DoorbellSensorParam.class.getSimpleName());
        device_id = getIntent().getStringExtra("device_id");
        tvTitle.setText(R.string.device_cat_eye_monitoring_set);
        // If the extra is missing, the controls keep their layout defaults and the option rows are
        // not disabled to match the switch.
        if (doorbellSensorParam != null) {
            setSwitchStatus();
        }
        // The listener is registered after setSwitchStatus, so the initial setChecked calls do not
        // reach onCheckedChanged. That is why setSwitchStatus applies the enabled state itself.
        mSwitch.setOnCheckedChangeListener(this);

        // This receives every NIMMessageTextAction, so other command types are dropped before the
        // loading dialog is dismissed.
        addRxBusSubscribe(NIMMessageTextAction.class, new Action1<NIMMessageTextAction>() {
            @Override
            public void call(NIMMessageTextAction messageTextAction) {
                CommandJson commandJson = messageTextAction.getParcelableExtra("command");
                if (!"doorbell_params_response".equals(commandJson.getCommandType())) {
                    return;
                }
                dismiss();
                // A flag2 greater than zero means success: for example 1 takes this branch, while
                // 0 or -1 go to the restore branch.
                if (commandJson.getFlag2() > 0){
                    // The stored values are rebuilt from the current controls with the same 1/0
                    // encoding that commitUpdate sent.
                    doorbellSensorParam.setMonitor(mSwitch.isChecked() ? 1 : 0);
                    doorbellSensorParam.setNetPush(cbNet.isChecked() ? 1 : 0);
                    doorbellSensorParam.setVideotap(cbVideo.isChecked() ? 1 : 0);
                    doorbellSensorParam.setRingAlarm(cbBell.isChecked() ? 1 : 0);
                    doorbellSensorParam.setVideoCall(cbCall.isChecked() ? 1 : 0);
                    showToast(R.string.device_cat_eye_set_success);
                    // The update event carries the same updated object, so subscribers see the new
                    // values after this screen closes.
                    finish();
                    RxBus.getDefault().post(new CatEyeUpdataEvent(null, doorbellSensorParam));
                }else{
                    // Setting failed: restore the previous values
                    mSwitch.setChecked(doorbellSensorParam.getMonitor() == 1);
                    // Restoring the monitor switch fires onCheckedChanged if its state changes,
                    // which re-enables or greys out the option rows to match.
                    cbNet.setChecked(doorbellSensorParam.getNetPush() == 1);
                    cbVideo.setChecked(doorbellSensorParam.getVideotap() == 1);
                    cbBell.setChecked(doorbellSensorParam.getRingAlarm() == 1);
                    cbCall.setChecked(doorbellSensorParam.getVideoCall() == 1);
                    showToast(R.string.device_cat_eye_set_fail);
                }
                // This is reached for both success and failure, which unlocks the commit button
                // again.
                isCommitting = false;
            }
        });
    }


    /**
     * Only the value 1 counts as on. For example, getRingAlarm() returning 0 or 2 leaves cbBell
     * unchecked.
     */
    private void setSwitchStatus(){
        mSwitch.setChecked(doorbellSensorParam.getMonitor() == 1);
        cbNet.setChecked(doorbellSensorParam.getNetPush() == 1);
        cbVideo.setChecked(doorbellSensorParam.getVideotap() == 1);
        cbBell.setChecked(doorbellSensorParam.getRingAlarm() == 1);
        cbCall.setChecked(doorbellSensorParam.getVideoCall() == 1);
        setStatusEnable(mSwitch.isChecked());
    }

    /**
     * Only enablement changes here. The checked states of disabled boxes are kept, and
     * commitUpdate still sends them.
     */
    private void setStatusEnable(boolean isChecked){
        cbNet.setEnabled(isChecked);
        cbVideo.setEnabled(isChecked);
        cbBell.setEnabled(isChecked);
        cbCall.setEnabled(isChecked);
        rlNet.setEnabled(isChecked);
        rlVideo.setEnabled(isChecked);
        rlBell.setEnabled(isChecked);
        rlCall.setEnabled(isChecked);
        tvTitleNet.setEnabled(isChecked);
        tvTitleVideo.setEnabled(isChecked);
        tvTitleBell.setEnabled(isChecked);
        tvTitleCall.setEnabled(isChecked);
    }

    /**
     * A tap on a whole row flips its checkbox. Disabled rows do not perform clicks, so these
     * toggles work only while the monitor switch is on.
     */
    @OnClick({R.id.iv_back, R.id.activity_cat_eye_sensor_btn_commit, R.id.activity_cat_eye_sensor_rl_net,
            R.id.activity_cat_eye_sensor_rl_video, R.id.activity_cat_eye_sensor_rl_bell, R.id.activity_cat_eye_sensor_rl_call})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_cat_eye_sensor_btn_commit:
                if (!isCommitting){
                    commitUpdate();
                }else{
                    // A tap during a pending commit only shows a notice, and no second command is
                    // sent.
                    showToast(R.string.cat_eye_setting_commit);
                }
                break;
            case R.id.activity_cat_eye_sensor_rl_net:
                cbNet.setChecked(!cbNet.isChecked());
                break;
            case R.id.activity_cat_eye_sensor_rl_video:
                cbVideo.setChecked(!cbVideo.isChecked());
                break;
            case R.id.activity_cat_eye_sensor_rl_bell:
                cbBell.setChecked(!cbBell.isChecked());
                break;
            case R.id.activity_cat_eye_sensor_rl_call:
                cbCall.setChecked(!cbCall.isChecked());
                break;
        }
    }

    /**
     * Builds a new parameter object rather than changing the stored one, so the stored values stay
     * valid for the failure rollback. The reply is handled asynchronously by the subscription in
     * init.
     */
    private void commitUpdate(){
        isCommitting = true;
        showLoadingDialog();
        DoorbellSensorParam mParamSet = new DoorbellSensorParam();
        // Each control maps to 1 when checked and 0 otherwise, the encoding setSwitchStatus reads
        // back.
        mParamSet.setMonitor(mSwitch.isChecked() ? 1 : 0);
        mParamSet.setNetPush(cbNet.isChecked() ? 1 : 0);
        mParamSet.setVideotap(cbVideo.isChecked() ? 1 : 0);
        mParamSet.setRingAlarm(cbBell.isChecked() ? 1 : 0);
        mParamSet.setVideoCall(cbCall.isChecked() ? 1 : 0);
        CommandControl.sendDoorbellSensorParamsCommand(device_id, mParamSet);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setStatusEnable(isChecked);
    }
}
