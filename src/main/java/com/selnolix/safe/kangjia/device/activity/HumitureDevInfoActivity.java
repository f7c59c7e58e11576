/*
 * Shows a temperature and humidity device's name, type, battery level and latest readings, drawn
 * under a transparent status bar. init reads the DeviceInfo and share flag from the extras and
 * hides the rename row for shared devices. It then subscribes on RxBus to DeviceInfo, which
 * EditDeviceNameActivity posts after a rename, and to HumitureDevEvent for live readings. Finally
 * it loads the full detail once through security_detail. Both the event and the detail response
 * write into the same temperature and humidity views, so whichever arrives last is shown,
 * formatted by getNum as an enlarged number followed by a normal-size unit.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.SecurityDevInfoBean;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.HumitureDevEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.selnolix.safe.widget.CircleProgressView;

import rx.Subscription;
import rx.functions.Action1;

public class HumitureDevInfoActivity extends BaseActivity {

    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_safe_info_tv_name)
    TextView tvName;
    @BindView(R.id.activity_safe_info_ll_rename)
    LinearLayout llRename;
    @BindView(R.id.activity_safe_info_pb_power)
    CircleProgressView pbPower;
    @BindView(R.id.activity_safe_info_tv_temperature)
    TextView tvTemperature;
    @BindView(R.id.activity_safe_info_tv_humidity)
    TextView tvHumidity;
    @BindView(R.id.activity_safe_info_tv_type)
    TextView tvType;
    @BindView(R.id.activity_safe_info_tv_power)
    TextView tvPower;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.include_title_fl)
    FrameLayout includeTitleFl;

    private DeviceInfo mDeviceInfo;

    /**
     * Maximum of the battery ring. The server percentage is used directly as progress, so a value
     * of 100 fills the ring.
     */
    private final int MAX = 100;

    private boolean isShare;

    public static void toActivity(Context context, DeviceInfo info, boolean isShare) {
        Intent intent = new Intent(context, HumitureDevInfoActivity.class);
        intent.putExtra("device_info", info);
        intent.putExtra("isShare", isShare);
        // NEW_TASK lets the screen be started from a Context that is not an activity, and
        // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_humiture_info;
    }

    @Override
    public void init() {
        //设置透明状态栏
        UIUtils.setStatusBarFullTransparent(this);
        UIUtils.setFitSystemWindow(false, this);
        UIUtils.setDarkStatusIcon(this, true);
        //给include的高度和PaddingTop加上状态栏高度，避免include里的titleBar被状态栏遮挡住。
        ViewGroup.LayoutParams lp = includeTitleFl.getLayoutParams();
        // The title container grows by the status bar height and its top padding grows by the same
        // amount, so its contents sit below the bar. For example, a 48 px container with a 24 px
        // bar becomes 72 px tall with 24 px more top padding.
        lp.height += UIUtils.getStatusHeight();
        includeTitleFl.setLayoutParams(lp);
        includeTitleFl.setPadding(
                includeTitleFl.getPaddingLeft(),
                includeTitleFl.getPaddingTop() + UIUtils.getStatusHeight(),
                includeTitleFl.getPaddingRight(),
                includeTitleFl.getPaddingBottom());


        // The keys "device_info" and "isShare" match the ones toActivity writes. A missing isShare
        // defaults to false, which keeps the rename row visible.
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        isShare = getIntent().getBooleanExtra("isShare", false);
        llRename.setVisibility(isShare ? View.GONE : View.VISIBLE);
        pbPower.setMax(MAX);
        tvName.setText(mDeviceInfo.device_name);
        tvType.setText(mDeviceInfo.type.name);
        // Each DeviceInfo posted on RxBus replaces the held object and refreshes the shown name,
        // so a later rename opens with the current data.
        addRxBusSubscribe(DeviceInfo.class, new Action1<DeviceInfo>() {
            @Override
            public void call(DeviceInfo deviceInfo) {
                mDeviceInfo = deviceInfo;
                tvName.setText(mDeviceInfo.device_name);
            }
        });
        addRxBusSubscribe(HumitureDevEvent.class, new Action1<HumitureDevEvent>() {
            @Override
            public void call(HumitureDevEvent event) {
                // Each reading is written only when it is non-empty. An event carrying only a
                // temperature leaves the humidity text as it was.
                if (!TextUtils.isEmpty(event.getHumidity())) {
                    tvHumidity.setText(getNum(event.getHumidity(), " %"));
                }
                if (!TextUtils.isEmpty(event.getTemperature())) {
                    tvTemperature.setText(getNum(event.getTemperature(),
                            " " + "\u2103"));
                }

            }
        });
        // The one-time detail request runs after both subscriptions are in place.
        security_detail();
    }

    @OnClick({R.id.iv_back, R.id.activity_safe_info_ll_rename})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_safe_info_ll_rename:
                // Opens the rename screen with the current DeviceInfo. The new name comes back
                // through the DeviceInfo subscription set up in init.
                EditDeviceNameActivity.toActivity(this, mDeviceInfo);
                break;
        }
    }


    /**
     * 获取温湿度详细信息
     */
    private void security_detail() {
        // This request shows no loading dialog. On an error only doFailed runs, and the reading
        // views keep whatever text they already had.
        Subscription subscription = RetrofitHelper.getInstance().security_detail(mDeviceInfo.id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<SecurityDevInfoBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<SecurityDevInfoBean> dataInfo) {
                        if (dataInfo.success()) {
                            //电量
                            if (TextUtils.isEmpty(dataInfo.data().getPercentage())) {
                                tvPower.setVisibility(View.GONE);
                                pbPower.setVisibility(View.GONE);
                            } else {
                                pbPower.setVisibility(View.VISIBLE);
                                tvPower.setVisibility(View.VISIBLE);
                                tvPower.setText(getString(R.string.safe_info_power) + dataInfo.data().getPercentage() + "%");
                                // Integer.valueOf parses the percentage for the ring, so it must
                                // be a whole-number string.
                                int p = Integer.valueOf(dataInfo.data().getPercentage());
                                pbPower.setProgress(p);
                            }
                            //温度
                            if (!TextUtils.isEmpty(dataInfo.data().getTemperature())) {
                                tvTemperature.setText(getNum(dataInfo.data().getTemperature(), " " + "\u2103"));
                            } else {
                                // A missing reading shows the enlarged placeholder "- -" with no
                                // unit.
                                tvTemperature.setText(getNum("- -", ""));
                            }
                            //湿度
                            if (!TextUtils.isEmpty(dataInfo.data().getHumidity())) {
                                tvHumidity.setText(getNum(dataInfo.data().getHumidity(), " %"));
                            } else {
                                tvHumidity.setText(getNum("- -", ""));
                            }
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * num gets a RelativeSizeSpan of 1.8 over its whole length, and source is appended after it at
     * normal size. For example, ("23", " %") shows a large "23" followed by a normal " %".
     * SPAN_EXCLUSIVE_EXCLUSIVE stops the span from spreading onto the appended unit.
     */
    private SpannableStringBuilder getNum(String num, String source) {
        SpannableString spannable = new SpannableString(num);
        spannable.setSpan(new RelativeSizeSpan(1.8f), 0, num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);
        ssb.append(source);
        return ssb;
    }

}
