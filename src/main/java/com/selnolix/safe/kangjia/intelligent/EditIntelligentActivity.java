/*
 * Edit screen for an existing scene, built on the add screen's list, observer and RxBus setup by
 * calling its init first. It reads the scene from the intent, fills the title and device list from
 * it, and adds a delete button. Saving sends a PUT-style update with the scene id, and delete
 * removes the scene by id; both post AddIntelligentEvent and close on success. Back, whether from
 * the back icon or the system key, asks for confirmation through a two-button dialog before
 * leaving.
 */
package com.selnolix.safe.kangjia.intelligent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.event.AddIntelligentEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.intelligent.bean.IntelligentInfo;
import com.selnolix.safe.kangjia.intelligent.dialog.DoubleButtonDialog;
import com.selnolix.safe.kangjia.intelligent.dialog.SingleButtonDialog;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;

import org.json.JSONArray;

import rx.Subscription;

public class EditIntelligentActivity extends AddIntelligentActivity {

    /**
     * Passes the scene as a parcelable extra under "intelligent", the key init reads back.
     */
    public static void toActivity(Context context, IntelligentInfo intelligentInfo) {
        Intent intent = new Intent(context, EditIntelligentActivity.class);
        intent.putExtra("intelligent", intelligentInfo);
        context.startActivity(intent);
    }

    @BindView(R.id.btn_del)
    Button mBtnDel;

    private IntelligentInfo mIntelligentInfo;
    private DoubleButtonDialog mDoubleButtonDialog;
    private SingleButtonDialog mSingleButtonDialog;

    /**
     * super.init must run first, since it creates mDeviceInfos and the adapter that the following
     * lines fill.
     */
    @Override
    public void init() {
        super.init();
        setTitleText(R.string.intelligent_edit_title);
        mIntelligentInfo = getIntent().getParcelableExtra("intelligent");
        // The stored tasks are turned back into devices, and the notify call runs the add screen's
        // observer, so the placeholder hides when the scene has tasks.
        mDeviceInfos.addAll(IntelligentInfo.taskToDevice(mIntelligentInfo.task));
        mDeviceInfoCommonAdapter.notifyDataSetChanged();

        mBtnDel.setVisibility(View.VISIBLE);

        mEditTitle.setText(mIntelligentInfo.name);
        // Puts the cursor after the last character of the loaded title.
        mEditTitle.setSelection(mIntelligentInfo.name.length());

        int count = mDeviceInfos.size();
        // A scene with no tasks opens a one-button dialog whose button goes straight to the device
        // chooser.
        if(count == 0){
            mSingleButtonDialog = new SingleButtonDialog(this);
            mSingleButtonDialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChoiceDevicesActivity.toActivity(mActivity, mDeviceInfos);
                    mSingleButtonDialog.dismiss();
                }
            });
            mSingleButtonDialog.show();
        }
    }

    /**
     * Replaces the parent's handler so that back asks for confirmation, save updates instead of
     * creates, and the delete button is handled.
     */
    @Override
    @OnClick({R.id.iv_back, R.id.frame_container, R.id.tv_add_task, R.id.tv_right, R.id.btn_del})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.frame_container:
            case R.id.tv_add_task:
                ChoiceDevicesActivity.toActivity(this, mDeviceInfos);
                break;
            case R.id.tv_right:
                updateInfo();
                break;
            case R.id.btn_del:
                delIntelligent();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the confirmation dialog once and reuses it: the left button only closes the dialog,
     * while the right button leaves the screen without saving.
     */
    private void initDoubleDialog() {
        if (mDoubleButtonDialog == null) {
            mDoubleButtonDialog = new DoubleButtonDialog(this);
            mDoubleButtonDialog.setLeftClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDoubleButtonDialog.dismiss();
                }
            });

            mDoubleButtonDialog.setRightClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mDoubleButtonDialog.setCancelable(true);
        }
    }

    /**
     * Both the system back key and the back icon show the confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        initDoubleDialog();
        mDoubleButtonDialog.show();

    }

    private void updateInfo() {
        //先检查标题
        if (UIUtils.showHint(mEditTitle)) {
            return;
        }

        // The new title is written into mIntelligentInfo before the request, so it stays changed
        // there even if the update fails.
        mIntelligentInfo.name = mEditTitle.getText().toString();
        JSONArray task = taskToJson();
        Log.e(TAG, "updateInfo: " + task);
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .putIntelligentScene(mIntelligentInfo.id, mIntelligentInfo.name, task.toString())
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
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
                            RxBus.getDefault().post(new AddIntelligentEvent());
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }

    /**
     * Sends the delete at once, with no confirmation step. On success it posts AddIntelligentEvent
     * so listeners can reload, and it closes; a server-side failure shows the message and keeps
     * the screen open.
     */
    private void delIntelligent() {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .delIntelligentScene(mIntelligentInfo.id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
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
                            doSuccess();
                            RxBus.getDefault().post(new AddIntelligentEvent());
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }
}
