/*
 * Shows the user agreement page. On init it asks the server for the about-URLs record, then loads
 * that record's user protocol URL into the bound WebView. A loading dialog covers the request and
 * is dismissed on both the success and error paths. A server-side failure shows the returned
 * message and loads nothing.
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
 * Description:协议活动
 */
public class ProtrocolActivity  extends BaseActivity {

    @BindView(R.id.protrocol_web)
    WebView protrocolWeb;

    /**
     * Starts the screen with a plain intent and no extras, because the URL is fetched after the
     * screen opens.
     */
    public static void toActivity(Context context) {
        Intent intent = new Intent(context, ProtrocolActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    public void init() {
        getData();
    }

    private void getData() {
        getUrls();
    }

    private void getUrls() {
        showLoadingDialog();
        // The RxUtil scheduler transform is applied before subscribing, and the subscription is
        // handed to addSubscrebe so the base class holds it.
        Subscription subscrebe = RetrofitHelper.getInstance().getAboutUrls()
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
                            // Wide viewport plus overview mode let the page lay out at its own
                            // width and zoom out to fit the screen. Both are set before loadUrl so
                            // the first render uses them.
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            protrocolWeb.loadUrl(aboutUrlBeanDataInfo.data().getUser_protocol().getUrl());
                        } else {
                            showToast(aboutUrlBeanDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscrebe);
    }

    @OnClick(R.id.icon_back)
    public void onViewClicked() {
        finish();
    }
}
