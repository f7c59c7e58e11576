package cn.garlefen.nimlib.observer;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Times out an unanswered call: an observer registered is told (with the timeout in seconds) when
 * the call has not been established within that time; unregistering it stops its clock.
 */
public class AVChatTimeoutObserver {
    private static final int OUTGOING_SECONDS = 45;
    private static final int INCOMING_SECONDS = 55;
    private static final AVChatTimeoutObserver INSTANCE = new AVChatTimeoutObserver();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Observer<Integer>> mObservers = new ArrayList<>();
    private final List<Runnable> mTimers = new ArrayList<>();

    public static AVChatTimeoutObserver getInstance() {
        return INSTANCE;
    }

    public void observeTimeoutNotification(Observer<Integer> observer, boolean register, boolean isIncoming) {
        int i = mObservers.indexOf(observer);
        if (i >= 0) {
            mHandler.removeCallbacks(mTimers.remove(i));
            mObservers.remove(i);
        }
        if (register) {
            int seconds = isIncoming ? INCOMING_SECONDS : OUTGOING_SECONDS;
            Runnable timer = () -> {
                observeTimeoutNotification(observer, false, isIncoming);
                observer.onEvent(seconds);
            };
            mObservers.add(observer);
            mTimers.add(timer);
            mHandler.postDelayed(timer, seconds * 1000L);
        }
    }
}
