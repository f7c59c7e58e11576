// Stand-in for NetEase NIM (not served in the form used): the client's own login status.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AuthServiceObserver {
    private final Set<Observer<StatusCode>> observers = new CopyOnWriteArraySet<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) observers.add(observer);
        else observers.remove(observer);
    }

    void publish(StatusCode code) {
        for (Observer<StatusCode> o : observers) o.onEvent(code);
    }
}
