/*
 * Shows the user agreement page in a WebView. On init it asks the server for the set of about-page
 * links, then loads the user_protocol URL from the reply. A failed call or an unsuccessful reply
 * leaves the WebView empty: a failed call goes to the base failure handling, and an unsuccessful
 * reply shows the server message as a toast.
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
 * 使用协议界面
 */
public class UseProtrocolActivity extends BaseActivity {
    @BindView(R.id.protrocol_web)
    WebView protrocolWeb;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, UseProtrocolActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_protocol;
    }

    @Override
    public void init() {
        getData();
    }

    private void getData() {
        getUrls();
    }

    /**
     * 获取相关url链接
     */
    private void getUrls() {
        // The loading dialog opened here is dismissed first in both onError and onNext, so it
        // closes whatever the outcome.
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
                            WebSettings settings =  protrocolWeb.getSettings();
                            // Wide viewport with overview mode makes the page lay out at its own
                            // width and zoom out to fit the screen.
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            // Only the user_protocol entry of the returned links is used here.
                            protrocolWeb.loadUrl(aboutUrlBeanDataInfo.data().getUser_protocol().getUrl());
                        }else{
                           showToast(aboutUrlBeanDataInfo.msg());
                        }
                    }
                });

        // The subscription is handed to the base class along with any others this screen has
        // started.
        addSubscrebe(subscription);
    }


    @OnClick(R.id.iv_title_left)
    public void onViewClicked() {
        finish();
    }
}
