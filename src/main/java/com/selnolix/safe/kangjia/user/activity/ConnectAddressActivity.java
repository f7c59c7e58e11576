/*
 * Shows an address page in a WebView: on start it fetches the about URLs from the server behind a
 * loading dialog, then loads the address entry's URL, or shows the server's message when the call
 * fails.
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

public class ConnectAddressActivity extends BaseActivity {


    @BindView(R.id.address_web)
    WebView addressWeb;


    public static void toActivity(Context context){
        Intent mIntent = new Intent(context,ConnectAddressActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_address;
    }

    @Override
    public void init() {
        getUrls();
    }

    /**
     * Closes the screen when the bound view is tapped.
     */
    @OnClick(2131296754)
    public void onViewClicked() {
        finish();
    }

    private void getUrls() {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .getAboutUrls()
                .compose(RxUtil.<DataInfo<AboutUrlBean>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<AboutUrlBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<AboutUrlBean> aboutUrlBeanDataInfo) {
                        // Both the error and the success callbacks dismiss the dialog, so the
                        // loading dialog opened in getUrls is closed whatever the outcome.
                        dismiss();
                        if (aboutUrlBeanDataInfo.success()){
                            // Wide viewport together with overview mode makes the page scale to
                            // fit the WebView's width.
                            WebSettings webSettings = addressWeb.getSettings();
                            webSettings.setUseWideViewPort(true);//设定使用的网页布局
                            webSettings.setLoadWithOverviewMode(true);
                            addressWeb.loadUrl(aboutUrlBeanDataInfo.data().getAddress().getUrl());
                        }else {
                            showToast(aboutUrlBeanDataInfo.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }
}
