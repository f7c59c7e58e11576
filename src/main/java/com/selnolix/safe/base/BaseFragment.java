/*
 * Lets tab fragments share the host screen's helpers and tie subscriptions to their own view.
 * onAttach keeps the host, and each UI helper reaches it through host(), doing nothing when the
 * host is not a BaseActivity. onDestroyView ends and forgets the composite, so a rebuilt view
 * starts a new one.
 */
package com.selnolix.safe.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selnolix.safe.utils.RxBus;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the tab fragments. The subclass inflates, binds and calls init() in onCreateView; the
 * helpers hand on to the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected View mRootView;
    protected Activity mActivity;
    protected CompositeSubscription mCompositeSubscription;
    /** The host's loading dialog, once showLoadingDialog() has shown it. */
    protected Dialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the fragment is attached to an Activity; any other Context fails this cast.
        mActivity = (Activity) context;
    }

    public void init() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
            // Cleared because an unsubscribed CompositeSubscription would cancel whatever is added
            // to it next.
            mCompositeSubscription = null;
        }
        super.onDestroyView();
    }

    private BaseActivity host() {
        // Null before onAttach, or when the host is not a BaseActivity.
        return mActivity instanceof BaseActivity ? (BaseActivity) mActivity : null;
    }

    public void showToast(String msg) {
        if (host() != null) {
            host().showToast(msg);
        }
    }

    public void showLoadingDialog() {
        if (host() != null) {
            host().showLoadingDialog();
            // Read after the call, when the host has already created its dialog, so both refer to
            // the same Dialog.
            mProgressDialog = host().mLoadingDialog;
        }
    }

    public void dismiss() {
        if (host() != null) {
            host().dismiss();
        }
    }

    public void doSuccess() {
        if (host() != null) {
            host().doSuccess();
        }
    }

    public void doFailed() {
        if (host() != null) {
            host().doFailed();
        }
    }

    public void addSubscrebe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    public <U> void addRxBusSubscribe(Class<U> eventType, Action1<U> act) {
        addSubscrebe(RxBus.getDefault().toDefaultObservable(eventType, act));
    }
}
