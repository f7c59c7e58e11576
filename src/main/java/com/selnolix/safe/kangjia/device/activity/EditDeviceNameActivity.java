/*
 * Edits a device's name. toActivity passes a DeviceInfo parcelable, and init prefills an input
 * with at most the last seven characters of the current name and raises the keyboard. The save
 * button validates the text and sends it through RetrofitHelper.editDeviceName. On a successful
 * response the DeviceInfo gets the new name and is posted on RxBus, where HumitureDevInfoActivity
 * listens for DeviceInfo objects, before this screen finishes.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;

import rx.Subscription;

/**
 * 修改设备名称
 */
public class EditDeviceNameActivity extends BaseActivity {
    @BindView(R.id.edit_name)
    EditText mEditName;
    @BindView(R.id.tv_right)
    TextView mTvRight;

    private DeviceInfo mDeviceInfo;

    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, EditDeviceNameActivity.class);
        intent.putExtra(DeviceInfo.class.getSimpleName(), deviceInfo);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_device_name;
    }

    @Override
    public void init() {
        setTitleText(R.string.device_edit_name);
        mTvRight.setText(R.string.common_save);

        // Read under the class simple name key that toActivity writes.
        mDeviceInfo = getIntent().getParcelableExtra(DeviceInfo.class.getSimpleName());

        String name = mDeviceInfo.device_name;
        int len = name.length();
        // Names longer than seven characters keep only their tail. For example, a ten-character
        // name becomes substring(3, 10), which is its last seven characters.
        if (len > 7) {
            name = name.substring(len - 7, len);
        }

        mEditName.setText(name);
        // Puts the cursor after the prefilled text.
        mEditName.setSelection(mEditName.getText().toString().length());
        mEditName.requestFocus();
        // Posted on the view's queue with a 200 ms delay, so focus is requested again and the soft
        // keyboard shown after init has returned.
        mEditName.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditName.requestFocus();
                // 自动弹出键盘
                InputMethodManager inputManager = (InputMethodManager)
                        mEditName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditName, 0);
            }
        }, 200);
    }

    @OnClick( {R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                editDeviceName();
                break;
        }
    }
     private void editDeviceName() {
        // A true result from UIUtils.showHint on the input stops the save before the space check
        // runs.
        if (UIUtils.showHint(mEditName)) return;
         // Removing every space and testing for emptiness rejects names made only of spaces; for
         // example, "   " becomes "" and the all-space toast is shown. Names that pass are sent as
         // typed, spaces included.
         if (TextUtils.isEmpty(mEditName.getText().toString().replace(" ",""))){
             showToast(R.string.neekname_no_all_space);
             return;
         }

         showLoadingDialog();
         // Declared final so the success callback can copy exactly the submitted text into the
         // DeviceInfo.
         final String device_name = mEditName.getText().toString();
         Subscription subscription = RetrofitHelper.getInstance().editDeviceName(mDeviceInfo.id, device_name)
                 .compose(RxUtil.rxSchedulerHelper())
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
                             // The held DeviceInfo is updated before posting, so RxBus subscribers
                             // receive the object already carrying the new name.
                             mDeviceInfo.device_name = device_name;
                             RxBus.getDefault().post(mDeviceInfo);
                             finish();
                         } else {
                             showToast(dataInfo.msg());
                         }
                     }
                 });

         addSubscrebe(subscription);
     }
}
