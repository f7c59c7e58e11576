/*
 * Edits four doorbell switches of one device and sends them to it, showing the outcome once the
 * device answers. init fills the checkboxes from the DoorbellModelParam in the intent. Tapping a
 * row toggles its checkbox, and a change listener keeps message mode exclusive of video and call.
 * Commit builds a new parameter object from the checkboxes and sends it; isCommitting blocks
 * further commits until a "doorbell_params_response" arrives on RxBus. If the response reports
 * success, the stored parameters take the checkbox values, an update event is posted and the
 * screen closes; otherwise the checkboxes revert to the stored values.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.command.ndk.CommandControl;
import cn.garlefen.nimlib.entity.CommandJson;
import cn.garlefen.nimlib.entity.DoorbellModelParam;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.cateye.event.CatEyeUpdataEvent;
import com.selnolix.safe.kangjia.device.cateye.event.NIMMessageTextAction;
import com.selnolix.safe.utils.RxBus;

import rx.functions.Action1;

public class SetCatEyeDoorbellActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.activity_cat_eye_doorbell_rl_net)
    RelativeLayout rlRlNet;
    @BindView(R.id.activity_cat_eye_doorbell_cb_net)
    CheckBox cbNet;
    @BindView(R.id.activity_cat_eye_doorbell_rl_video)
    RelativeLayout rlRlVideo;
    @BindView(R.id.activity_cat_eye_doorbell_cb_video)
    CheckBox cbVideo;
    @BindView(R.id.activity_cat_eye_doorbell_rl_message)
    RelativeLayout rlRlMessage;
    @BindView(R.id.activity_cat_eye_doorbell_cb_message)
    CheckBox cbMessage;
    @BindView(R.id.activity_cat_eye_doorbell_rl_call)
    RelativeLayout rlRlCall;
    @BindView(R.id.activity_cat_eye_doorbell_cb_call)
    CheckBox cbCall;
    @BindView(R.id.activity_cat_eye_doorbell_btn_commit)
    Button btnCommit;

    /**
     * Last confirmed parameters; they are changed only after a successful response and are used to
     * revert the checkboxes on failure.
     */
    DoorbellModelParam doorbellModelParam;
    /**
     * True from commitUpdate until the response handler runs.
     */
    boolean isCommitting = false;
    String device_id;

    public static void toActivity(Activity context, DoorbellModelParam doorbellModelParam, String device_id) {
        Intent intent = new Intent(context, SetCatEyeDoorbellActivity.class);
        intent.putExtra(DoorbellModelParam.class.getSimpleName(), doorbellModelParam);
        intent.putExtra("device_id", device_id);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorbell_set;
    }

    @Override
    public void init() {
        doorbellModelParam = getIntent().getParcelableExtra(DoorbellModelParam.class.getSimpleName());
        device_id = getIntent().getStringExtra("device_id");
        tvTitle.setText(R.string.device_cat_eye_doorbell_set);
        // Done before the listeners are attached, so loading saved values cannot trigger the
        // exclusion rules. For example, stored video=1 and message=1 both stay checked instead of
        // one clearing the other.
        if (doorbellModelParam != null)
            setSwitchStatus();
        cbNet.setOnCheckedChangeListener(this);
        cbVideo.setOnCheckedChangeListener(this);
        cbMessage.setOnCheckedChangeListener(this);
        cbCall.setOnCheckedChangeListener(this);

        // Every NIMMessageTextAction arrives here; any command type other than the doorbell
        // parameter response is ignored.
        addRxBusSubscribe(NIMMessageTextAction.class, new Action1<NIMMessageTextAction>() {
            @Override
            public void call(NIMMessageTextAction messageTextAction) {
                CommandJson commandJson = messageTextAction.getParcelableExtra("command");
                if (!"doorbell_params_response".equals(commandJson.getCommandType())) {
                    return;
                }
                // Closes the loading dialog opened in commitUpdate.
                dismiss();
                // A flag2 value above zero counts as success.
                if (commandJson.getFlag2() > 0) {
                    doorbellModelParam.setNetPush(cbNet.isChecked() ? 1 : 0);
                    doorbellModelParam.setVideotap(cbVideo.isChecked() ? 1 : 0);
                    doorbellModelParam.setLeaveMessage(cbMessage.isChecked() ? 1 : 0);
                    doorbellModelParam.setVideoCall(cbCall.isChecked() ? 1 : 0);
                    showToast(R.string.device_cat_eye_set_success);
                    finish();
                    // finish does not stop this method, so the event is still posted, carrying the
                    // updated parameters.
                    RxBus.getDefault().post(new CatEyeUpdataEvent(doorbellModelParam, null));
                } else {
                    // On failure the checkboxes return to the last confirmed values; the change
                    // listener still runs during these calls.
                    cbNet.setChecked(doorbellModelParam.getNetPush() == 1);
                    cbVideo.setChecked(doorbellModelParam.getVideotap() == 1);
                    cbMessage.setChecked(doorbellModelParam.getLeaveMessage() == 1);
                    cbCall.setChecked(doorbellModelParam.getVideoCall() == 1);
                    showToast(R.string.device_cat_eye_set_fail);
                }
                // Reset on both success and failure so the next commit can go ahead.
                isCommitting = false;
            }
        });
    }

    private void setSwitchStatus() {
        cbNet.setChecked(doorbellModelParam.getNetPush() == 1);
        cbVideo.setChecked(doorbellModelParam.getVideotap() == 1);
        cbMessage.setChecked(doorbellModelParam.getLeaveMessage() == 1);
        cbCall.setChecked(doorbellModelParam.getVideoCall() == 1);
    }

    @OnClick({R.id.iv_back, R.id.activity_cat_eye_doorbell_rl_net, R.id.activity_cat_eye_doorbell_rl_video,
            R.id.activity_cat_eye_doorbell_rl_message, R.id.activity_cat_eye_doorbell_rl_call,
            R.id.activity_cat_eye_doorbell_btn_commit})
    public void onViewClicked(View view) {
        // Row clicks toggle the matching checkbox, which in turn triggers onCheckedChanged.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_cat_eye_doorbell_rl_net:
                cbNet.setChecked(!cbNet.isChecked());
                break;
            case R.id.activity_cat_eye_doorbell_rl_video:
                cbVideo.setChecked(!cbVideo.isChecked());
                break;
            case R.id.activity_cat_eye_doorbell_rl_message:
                cbMessage.setChecked(!cbMessage.isChecked());
                break;
            case R.id.activity_cat_eye_doorbell_rl_call:
                cbCall.setChecked(!cbCall.isChecked());
                break;
            case R.id.activity_cat_eye_doorbell_btn_commit:
                // While a command is waiting for a reply, a further tap only shows a message.
                if (!isCommitting)
                    commitUpdate();
                else
                    showToast(R.string.cat_eye_setting_commit);
                break;
        }
    }

    private void commitUpdate() {
        isCommitting = true;
        showLoadingDialog();
        // A fresh object is used so that doorbellModelParam stays unchanged until the device
        // confirms.
        DoorbellModelParam mParamSet = new DoorbellModelParam();
        mParamSet.setNetPush(cbNet.isChecked() ? 1 : 0);
        mParamSet.setVideotap(cbVideo.isChecked() ? 1 : 0);
        mParamSet.setLeaveMessage(cbMessage.isChecked() ? 1 : 0);
        mParamSet.setVideoCall(cbCall.isChecked() ? 1 : 0);
        // The reply comes back later through the RxBus subscription set up in init.
        CommandControl.sendDoorbellModeParamsCommand(device_id, mParamSet);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking a box has effects: checking video or call clears message, and checking
        // message clears both video and call. Net is independent. For example, with video and call
        // on, checking message turns both off. The setChecked(false) calls made here re-enter this
        // method with isChecked false and do nothing, so they cannot loop.
        switch (buttonView.getId()) {
            case R.id.activity_cat_eye_doorbell_cb_video:
                if (isChecked) {
                    cbMessage.setChecked(false);
                }
                break;
            case R.id.activity_cat_eye_doorbell_cb_message:
                if (isChecked) {
                    cbVideo.setChecked(false);
                    cbCall.setChecked(false);
                }
                break;
            case R.id.activity_cat_eye_doorbell_cb_call:
                if (isChecked) {
                    cbMessage.setChecked(false);
                }
                break;

        }
    }
}
