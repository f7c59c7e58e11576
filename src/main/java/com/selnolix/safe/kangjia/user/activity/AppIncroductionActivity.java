/*
 * Shows an app introduction page in a WebView. init asks the server for the about-page URLs
 * through Retrofit. On success the app_info URL is loaded with wide viewport and overview mode, so
 * the page fits the screen width. A failed request calls doFailed, and an unsuccessful response
 * shows the server message as a toast; the back button simply finishes.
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

public class AppIncroductionActivity extends BaseActivity {

    @BindView(R.id.app_info_web)
    WebView mAppInfoWeb;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, AppIncroductionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_introduction;
    }

    @Override
    public void init() {
        getUrls();
    }

    private void getUrls() {
        // Both callbacks dismiss this loading dialog first, so it does not stay up after the
        // request ends in either way.
        showLoadingDialog();
        Subscription subscribe = RetrofitHelper.getInstance().getAboutUrls().compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<AboutUrlBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<AboutUrlBean> aboutUrlBeanDataInfo) {
                        dismiss();
                        if (aboutUrlBeanDataInfo.success()){
                            // Wide viewport together with overview mode makes the WebView honour
                            // the page's viewport and zoom out to fit the page width.
                            WebSettings webSettings = mAppInfoWeb.getSettings();
                            webSettings.setUseWideViewPort(true);
                            webSettings.setLoadWithOverviewMode(true);
                            // Relies on data() and getApp_info() being present whenever success()
                            // is true.
                            mAppInfoWeb.loadUrl(aboutUrlBeanDataInfo.data().getApp_info().getUrl());
                        }else {
                            showToast(aboutUrlBeanDataInfo.msg());
                        }
                    }
                });
        // The subscription is registered with the base activity through addSubscrebe.
        addSubscrebe(subscribe);
    }

    @OnClick(R.id.app_info_back)
    public void onViewClicked() {
        finish();
    }
}
