package com.selnolix.safe.utils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: what is posted reaches every subscriber of its type.
 */
public class RxBus {
    private static volatile RxBus sDefault;
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        if (sDefault == null) {
            synchronized (RxBus.class) {
                if (sDefault == null) {
                    sDefault = new RxBus();
                }
            }
        }
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }

    /** Subscribes act to the events of eventType, delivered on the main thread. */
    public <T> Subscription toDefaultObservable(Class<T> eventType, Action1<T> act) {
        return toObservable(eventType).observeOn(AndroidSchedulers.mainThread()).subscribe(act, Throwable::printStackTrace);
    }
}
