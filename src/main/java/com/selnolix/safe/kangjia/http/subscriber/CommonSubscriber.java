/*
 * RxJava subscriber base that can hold an activity and an error message, and does nothing on
 * completion, so subclasses supply onNext and onError.
 */
package com.selnolix.safe.kangjia.http.subscriber;

import com.selnolix.safe.base.BaseActivity;

import rx.Subscriber;

public abstract class CommonSubscriber<T> extends Subscriber<T> {

    private BaseActivity mAct;
    private String mErrorMsg;

    protected CommonSubscriber(BaseActivity act) {
        this.mAct = act;
    }

    protected CommonSubscriber(BaseActivity act, String msg){
        this.mAct = act;
        this.mErrorMsg = msg;
    }
    /**
     * Leaves both fields null; every anonymous subscriber in these activities is built this way.
     */
    public CommonSubscriber(){

    }

    @Override
    public void onCompleted() {
    }
}
