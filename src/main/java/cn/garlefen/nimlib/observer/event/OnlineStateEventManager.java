/*
 * Listens for the IM cloud's event batches and stores each publisher's online flag in
 * OnlineStateEventCache. It collects the accounts whose flag actually changed and notifies every
 * registered OnlineStateChangeObserver once per batch with that set. Nothing is received until
 * init registers sEventObserver.
 */
package cn.garlefen.nimlib.observer.event;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserve;
import com.netease.nimlib.sdk.event.model.Event;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Feeds OnlineStateEventCache from the IM cloud's online-state events (value 1 online, 2 offline) and
 * tells the registered observers which accounts changed. init() starts it (once, at app start).
 */
public class OnlineStateEventManager {
    private static final OnlineStateChangeObservable sObservable = new OnlineStateChangeObservable();
    /**
     * Builds one set per batch, so observers get a single call even when several events arrive
     * together.
     */
    private static final Observer<List<Event>> sEventObserver = events -> {
        Set<String> changed = new HashSet<>();
        for (Event e : events) {
            // Any event value other than 1 is stored as offline. put reports a change on first
            // sight or a flip: an account cached online that gets value 2 stores false, put
            // returns true, and it joins changed.
            if (OnlineStateEventCache.put(e.getPublisherAccount(), e.getEventValue() == 1)) {
                changed.add(e.getPublisherAccount());
            }
        }
        // A batch that only repeats known states notifies no one.
        if (!changed.isEmpty()) sObservable.notifyOnlineStateChange(changed);
    };

    public static void init() {
        NIMClient.getService(EventSubscribeServiceObserve.class).observeEventChanged(sEventObserver, true);
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return sObservable;
    }

    public static class OnlineStateChangeObservable {
        /**
         * CopyOnWriteArraySet ignores duplicate registrations and lets an observer unregister
         * during a notification without breaking the loop.
         */
        private final Set<OnlineStateChangeObserver> mObservers = new CopyOnWriteArraySet<>();

        public void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
            if (register) mObservers.add(observer);
            else mObservers.remove(observer);
        }

        void notifyOnlineStateChange(Set<String> accounts) {
            for (OnlineStateChangeObserver o : mObservers) o.onlineStateChange(accounts);
        }
    }
}
