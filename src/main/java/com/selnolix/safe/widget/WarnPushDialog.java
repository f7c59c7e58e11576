/*
 * An Android alert dialog that shows a pushed warning and lets the user ask the server to stop the
 * alarm sound for that warning's gateway. The end button stays disabled while a three-second
 * countdown runs; a Runnable posted on the button drives it. setMessageBean fills the text and
 * restarts the countdown, but only after onCreate has inflated the views. Pressing the button
 * sends the stop request with a progress dialog on screen, and the dialog closes itself on
 * success. Request subscriptions collect in one CompositeSubscription, which onStop unsubscribes.
 */
package com.selnolix.safe.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.MessageBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class WarnPushDialog extends AlertDialog {


    /**
     * TIME is the countdown length in seconds; time is the value that counts down, reset to TIME
     * for each new message.
     */
    final int TIME = 3;
    int time = TIME;
    View mView;
    ImageView imgClose;
    TextView tvTitle;
    TextView tvContent;
    TextView tvCreateTime;
    Button btnEnd;
    MessageBean messageBean;
    private ProgressDialog mProgressDialog;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_push_warn_img_close:
                    dismiss();
                    break;
                case R.id.dialog_push_warn_btn_end:
                    stop_voice();
                    break;
            }
        }
    };
    /**
     * Each run lowers time by one and reposts itself after 1000 ms until time is 0, then enables
     * the button. Starting at 3, the label reads (2), (1) and (0) at one, two and three seconds,
     * and the button unlocks at about four seconds.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (time == 0) {
                btnEnd.setEnabled(true);
                btnEnd.setText(getContext().getString(R.string.warn_end));
            } else {
                time--;
                btnEnd.setText(getContext().getString(R.string.warn_end) + "(" + time + ")");
                btnEnd.postDelayed(this, 1000);
            }

        }
    };
    /**
     * Created lazily by the add methods and set back to null by unSubscribe, so a later add gets a
     * fresh container.
     */
    protected CompositeSubscription mCompositeSubscription;

    public WarnPushDialog(Context context) {
        super(context);
        initDate();
    }

    public WarnPushDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDate();
    }

    protected WarnPushDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDate();
    }

    private void initDate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(getContext(), R.layout.dialog_push_warn, null);
        setContentView(mView);
        imgClose = mView.findViewById(R.id.dialog_push_warn_img_close);
        tvTitle = mView.findViewById(R.id.dialog_push_warn_tv_title);
        tvContent = mView.findViewById(R.id.dialog_push_warn_tv_content);
        tvCreateTime = mView.findViewById(R.id.dialog_push_warn_tv_create_time);
        btnEnd = mView.findViewById(R.id.dialog_push_warn_btn_end);
        imgClose.setOnClickListener(onClickListener);
        btnEnd.setOnClickListener(onClickListener);
        // The button starts disabled and shows the remaining seconds; only the countdown Runnable
        // enables it.
        btnEnd.setEnabled(false);
        btnEnd.setText(getContext().getString(R.string.warn_end) + "(" + time + ")");

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Unsubscribing here stops a pending stop request from delivering its callbacks after the
        // dialog has stopped.
        unSubscribe();
    }

    public void setMessageBean(MessageBean bean) {
        this.messageBean = bean;
        // A null tvTitle means onCreate has not run yet. The bean is still stored for stop_voice,
        // but the text update and countdown are skipped.
        if (messageBean != null && tvTitle != null) {
            tvContent.setText(bean.getContent());
            tvCreateTime.setText(bean.getCreated_at());
            time = TIME;
            btnEnd.setEnabled(false);
            btnEnd.setText(getContext().getString(R.string.warn_end) + "(" + time + ")");
            // restart the countdown instead of running a second one alongside it
            btnEnd.removeCallbacks(runnable);
            btnEnd.postDelayed(runnable, 1000);
        }
    }

    private void stop_voice() {
        // Without a message there is no gateway id to send, so the click does nothing.
        if (messageBean == null) return;
        showLoadingDialog();
        Subscription subscribe =
                RetrofitHelper.getInstance().stop_voice(messageBean.getGateway_id()).compose(RxUtil.rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        // Both callbacks hide the progress dialog first, so it never stays on
                        // screen after the request ends.
                        dismissLoadingDialog();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismissLoadingDialog();
                        // Only a successful reply closes the dialog. Otherwise it stays open and
                        // shows the server's message, so the user can try again.
                        if (dataInfo.success()) {
                            doSuccess();
                            dismiss();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscribe);
    }

    /**
     * An unsubscribed CompositeSubscription at once unsubscribes anything added to it later.
     * Clearing the field lets addSubscrebe start with a new one.
     */
    protected void unSubscribe() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
            mCompositeSubscription = null;
        }
    }

    public void addSubscrebe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    /**
     * Bus events share the request container, so onStop ends them together.
     */
    protected <U> void addRxBusSubscribe(Class<U> eventType, Action1<U> act) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(RxBus.getDefault().toDefaultObservable(eventType, act));
    }

    /**
     * The progress dialog is built once and reused on later requests.
     */
    public void showLoadingDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getContext().getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }


    public void showToast(String string) {
        UIUtils.displayToast(string);
    }

    public void showToast(int id) {
        UIUtils.displayToast(getContext().getString(id));
    }

    public void doFailed() {
        UIUtils.showFailed();
    }

    public void doSuccess() {
        UIUtils.showSuccess();
    }
}
