/*
 * Shows the detail screen of one security sensor passed in through the intent: its name, its type,
 * a header image picked by model, and a battery percentage fetched from the server into a circular
 * progress bar out of 100. mDeviceInfo is the shared state. init sets it from the intent, and each
 * DeviceInfo posted on the RxBus replaces it and refreshes the name, so later rename and delete
 * calls use the latest copy. A successful delete posts DelDevice and closes the screen.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.SecurityDevInfoBean;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.CircleProgressView;
import com.selnolix.safe.widget.CommonPopupWindow;

import rx.Subscription;
import rx.functions.Action1;

public class SafeDevInfoActivity extends BaseActivity {

    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.activity_safe_info_ll_rename)
    LinearLayout llRename;
    @BindView(R.id.activity_safe_info_tv_name)
    TextView tvName;
    @BindView(R.id.activity_safe_info_tv_power)
    TextView tvPower;
    @BindView(R.id.activity_safe_info_tv_type)
    TextView tvType;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_safe_info_pb_power)
    CircleProgressView pbPower;
    @BindView(R.id.activity_safe_info_img_parameter)
    ImageView imgParameter;

    /**
     * Built by showDelDialog and held in a field so its own button listener can dismiss it.
     */
    private CommonPopupWindow commonPopupWindow;
    private DeviceInfo mDeviceInfo;
    /**
     * True when opened with the isShare extra; renaming is then hidden and the parameter image
     * shown.
     */
    private boolean isShare;

    /**
     * The extra keys "device_info" and "isShare" must match the ones read in init, and deviceInfo
     * needs a type, since init reads type.name and type.model.
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo, boolean isShare) {
        Intent intent = new Intent(context, SafeDevInfoActivity.class);
        intent.putExtra("device_info", deviceInfo);
        intent.putExtra("isShare", isShare);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_safe_info;
    }

    @Override
    public void init() {
        UIUtils.setStatusBarFullTransparent(this);
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this, true);

        // The status bar is made transparent and content is not fitted to system windows, so the
        // title bar grows by the status bar height in both height and top padding. With height h,
        // top padding p and status height s, it becomes h+s and p+s, which keeps its content the
        // same size just below the status bar.
        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();
        lp.height += UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);

        includeTitleFl.setPadding(includeTitleFl.getPaddingLeft(), includeTitleFl.getPaddingTop() +
                UIUtils.getStatusHeight(), includeTitleFl.getPaddingRight(), includeTitleFl
                .getPaddingBottom());
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        isShare = getIntent().getBooleanExtra("isShare", false);
        tvName.setText(mDeviceInfo.device_name);
        tvType.setText(mDeviceInfo.type.name);
        // The rename row and the parameter image are always in opposite states.
        llRename.setVisibility(isShare ? View.GONE : View.VISIBLE);
        imgParameter.setVisibility(isShare ? View.VISIBLE : View.GONE);
        // MAX is the constant 100, so a server percentage maps straight to progress. It is already
        // set here even though it is declared lower in the class.
        pbPower.setMax(MAX);
        initBg(mDeviceInfo.type.model);
        // Only the name is refreshed when an update arrives; the type text and the header image
        // stay as first shown.
        addRxBusSubscribe(DeviceInfo.class, new Action1<DeviceInfo>() {
            @Override
            public void call(DeviceInfo deviceInfo) {
                mDeviceInfo = deviceInfo;
                tvName.setText(mDeviceInfo.device_name);
            }
        });
        // Runs last because the request uses the mDeviceInfo.id set above.
        security_detail();
    }

    /**
     * Any model not listed leaves ivTop with whatever image it already has.
     */
    private void initBg(String mModel) {
        switch (mModel) {
            //水浸
            case "K602":
                ivTop.setImageResource(R.mipmap.water_detail_bg);
                break;
            //门磁
            case "K603":
                ivTop.setImageResource(R.mipmap.door_detail_bg);
                break;
            //烟雾
            case "K604":
                ivTop.setImageResource(R.mipmap.smoke_detail_bg);
                break;
            //红外
            case "K605":
                ivTop.setImageResource(R.mipmap.infrared_detail_bg);
                break;
            //燃气
            case "K606":
                ivTop.setImageResource(R.mipmap.gas_detail_bg);
                break;
            //CO
            case "K607":
                ivTop.setImageResource(R.mipmap.co_detail_bg);
                break;
        }
    }

    /**
     * Rename passes the current mDeviceInfo, which may already be a copy replaced from the RxBus;
     * back just closes the screen.
     */
    @OnClick({R.id.iv_back,R.id.activity_safe_info_ll_rename})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_safe_info_ll_rename:
                EditDeviceNameActivity.toActivity(this, mDeviceInfo);
                break;
            case R.id.iv_back:
                finish();
        }
    }

    /**
     * The content and the right-button text are red. The right button starts the delete and then
     * dismisses the popup, and the listener set in showPopup restores the window.
     */
    private void showDelDialog() {
        commonPopupWindow = new CommonPopupWindow.Builder(this).setTitle(getString(R.string
                .tips)).setContent(getString(R.string.dialog_del_device)).setContentTextColor
                ("#FF0000").setRightTextColor("#FF0000").setRightBtnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                delDevice();
                commonPopupWindow.dismiss();
            }
        }).create();
        showPopup(commonPopupWindow);
    }

    /**
     * Dims the activity to 0.4 alpha and shows the popup centered, 100 pixels above the middle of
     * the rename row's parent. The dismiss listener sets alpha back to 1 and clears the dim flag,
     * so any dismissal undoes the dimming.
     */
    private void showPopup(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation((View) llRename.getParent(), Gravity.CENTER, 0, -100);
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

    /**
     * Sends the delete for mDeviceInfo.id. An error goes to doFailed, and a server-side failure
     * shows its message and keeps the screen. Success posts DelDevice on the RxBus before
     * finishing.
     */
    private void delDevice() {
        Subscription rsSubscription = RetrofitHelper.getInstance().delDevice
                (mDeviceInfo.id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            doSuccess();
                            RxBus.getDefault().post(new DelDevice());
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });

        // Passed to addSubscrebe from BaseActivity, as security_detail does with its own request.
        addSubscrebe(rsSubscription);
    }

    private final int MAX = 100;

    /**
     * Loads the sensor's detail by id. An empty or null percentage hides both the text and the
     * ring; otherwise both are shown.
     */
    private void security_detail() {

        Subscription rsSubscription = RetrofitHelper.getInstance().security_detail(mDeviceInfo
                .id)
                .compose(RxUtil.<DataInfo<SecurityDevInfoBean>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<SecurityDevInfoBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<SecurityDevInfoBean> dataInfo) {
                        if (dataInfo.success()) {
                            if (TextUtils.isEmpty(dataInfo.data().getPercentage())) {
                                tvPower.setVisibility(View.GONE);
                                pbPower.setVisibility(View.GONE);
                            } else {
                                pbPower.setVisibility(View.VISIBLE);
                                tvPower.setVisibility(View.VISIBLE);
                                // The same percentage string is shown after the power label and
                                // parsed as progress: "75" shows the label followed by 75% and
                                // fills 75 of MAX 100.
                                tvPower.setText(getString(R.string.safe_info_power) + dataInfo
                                        .data().getPercentage() + "%");
                                int p = Integer.valueOf(dataInfo.data().getPercentage());
                                pbPower.setProgress(p);
                            }
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });

        addSubscrebe(rsSubscription);
    }
}
