/*
 * Shows the privacy agreement. On start it asks the server for the app's about URLs while a
 * loading dialog shows. On success it loads the privacy URL into the WebView; a refused request
 * shows the server's message, and a failed call goes to doFailed.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.AboutUrlBean;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;

import rx.Subscription;

/**
 * 隐私协议
 */
public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.protrocol_web)
    WebView protrocolWeb;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void init() {
        getData();
    }

    private void getData() {
        getUrls();
    }

    /**
     * 获取url
     */
    private void getUrls() {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().getAboutUrls()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<AboutUrlBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<AboutUrlBean> aboutUrlBeanDataInfo) {
                        dismiss();
                        if (aboutUrlBeanDataInfo.success()) {
                            WebSettings settings = protrocolWeb.getSettings();
                            // A wide viewport with overview mode lets the page lay out at its own
                            // width and zoom out to fit the screen.
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            // The URL comes from the app_privacy entry of the response; no other
                            // entry of AboutUrlBean is read here.
                            protrocolWeb.loadUrl(aboutUrlBeanDataInfo.data().getApp_privacy().getUrl());
                        } else {
                            showToast(aboutUrlBeanDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    @OnClick(R.id.privacy_back)
    public void onViewClicked() {
        finish();
    }
}
