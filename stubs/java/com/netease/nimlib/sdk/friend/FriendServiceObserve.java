// Stand-in for NetEase NIM (not served in the form used): tells observers when the friend list (the
// account's doorbells) has been reloaded from the cloud.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FriendServiceObserve {
    private final Set<Observer<FriendChangedNotify>> observers = new CopyOnWriteArraySet<>();

    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        if (register) observers.add(observer);
        else observers.remove(observer);
    }

    public void publish() {
        for (Observer<FriendChangedNotify> o : observers) o.onEvent(new FriendChangedNotify());
    }
}
