package cn.garlefen.nimlib.observer;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.nimlib.sdk.Observer;
import com.selnolix.safe.utils.UIUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hangs a video call up for a phone call: while observers are registered it listens to the phone's
 * call state and tells them (with the state) when a phone call is answered or placed.
 */
public class PhoneCallStateObserver {
    private static final PhoneCallStateObserver INSTANCE = new PhoneCallStateObserver();
    private final Set<Observer<Integer>> mObservers = new CopyOnWriteArraySet<>();
    private final PhoneStateListener mListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                for (Observer<Integer> o : mObservers) o.onEvent(state);
            }
        }
    };

    public static PhoneCallStateObserver getInstance() {
        return INSTANCE;
    }

    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
        boolean wasEmpty = mObservers.isEmpty();
        if (register) mObservers.add(observer);
        else mObservers.remove(observer);
        if (wasEmpty != mObservers.isEmpty()) {
            TelephonyManager tm = (TelephonyManager) UIUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                tm.listen(mListener, mObservers.isEmpty() ? PhoneStateListener.LISTEN_NONE : PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException ignored) {
                // without READ_PHONE_STATE a phone call cannot end the video call
            }
        }
    }
}
