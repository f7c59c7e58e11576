/*
 * Gives every screen the same start-up and tear-down. onCreate adds the screen to mActivities,
 * sets the layout from getLayoutId(), binds views with ButterKnife and gives iv_back a default
 * finish(). Only then does it call init(), so init() can use the bound views. onResume and onPause
 * keep sForegroundActivity pointing at the screen on top. onDestroy closes the loading dialog,
 * unsubscribes everything added through addSubscrebe or addRxBusSubscribe and drops the screen
 * from the list. The title, toast and dialog helpers are also what BaseFragment forwards to.
 */
package com.selnolix.safe.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selnolix.safe.R;
import com.selnolix.safe.utils.RxBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import butterknife.ButterKnife;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens: sets the layout, binds the views, then runs init(). Keeps the live
 * screens and the one in the foreground, the screen's subscriptions, the title bar and the loading
 * dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Copy-on-write, so a loop over the screens can keep going while a screen removes itself in
     * onDestroy during that loop.
     */
    public static final List<Activity> mActivities = new CopyOnWriteArrayList<>();
    private static Activity sForegroundActivity;

    protected final String TAG = getClass().getSimpleName();
    protected BaseActivity mActivity;
    protected CompositeSubscription mCompositeSubscription;
    /** The loading dialog; BaseFragment hands it to its subclasses as mProgressDialog. */
    Dialog mLoadingDialog;

    public abstract int getLayoutId();

    public abstract void init();

    public static Activity getForegroundActivity() {
        return sForegroundActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mActivities.add(this);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        // Runs after binding, so a click handler already bound to iv_back keeps priority, and
        // layouts without iv_back are left alone.
        View back = findViewById(R.id.iv_back);
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(v -> finish());
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sForegroundActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Compared first, so a screen that has already resumed and set itself is not cleared by
        // the pause of the screen it covers.
        if (sForegroundActivity == this) {
            sForegroundActivity = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Placed before super.onDestroy so the dialog's window is gone before the screen is.
        dismiss();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
        mActivities.remove(this);
        super.onDestroy();
    }

    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    public void setTitleText(String title) {
        TextView tv = findViewById(R.id.tv_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    public void setRightText(int resId) {
        TextView tv = findViewById(R.id.tv_right);
        if (tv != null) {
            tv.setText(resId);
            tv.setVisibility(View.VISIBLE);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showError(String msg) {
        showToast(msg == null ? getString(R.string.network_error) : msg);
    }

    public void doSuccess() {
        showToast(R.string.operate_success);
    }

    public void doFailed() {
        showToast(R.string.network_error);
    }

    public void showLoadingDialog() {
        // Built once per screen and reused after that; it is not cancelable, so only dismiss() or
        // onDestroy closes it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.MyDialogStyle);
            mLoadingDialog.setContentView(R.layout.dialog_loading);
            mLoadingDialog.setCancelable(false);
        }
        // A finishing screen gets no dialog, because its window is about to go.
        if (!isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /** Closes the loading dialog. */
    public void dismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void addSubscrebe(Subscription subscription) {
        // Created on first use; onDestroy unsubscribes it, which ends every subscription the
        // screen added.
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    public <U> void addRxBusSubscribe(Class<U> eventType, Action1<U> act) {
        addSubscrebe(RxBus.getDefault().toDefaultObservable(eventType, act));
    }
}
