// Stand-in for NetEase NIM (not served in the form used): online-state events of the friends, as the
// cloud reports them.
package com.netease.nimlib.sdk.event;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.event.model.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventSubscribeServiceObserve {
    private final Set<Observer<List<Event>>> observers = new CopyOnWriteArraySet<>();

    public void observeEventChanged(Observer<List<Event>> observer, boolean register) {
        if (register) observers.add(observer);
        else observers.remove(observer);
    }

    /** Stand-in: one event per friend [{account, online}]. */
    public void publish(JsonArray friends) {
        List<Event> events = new ArrayList<>();
        for (JsonElement e : friends) {
            JsonObject f = e.getAsJsonObject();
            events.add(new Event(f.get("account").getAsString(), f.get("online").getAsBoolean() ? 1 : 2));
        }
        for (Observer<List<Event>> o : observers) o.onEvent(events);
    }
}
