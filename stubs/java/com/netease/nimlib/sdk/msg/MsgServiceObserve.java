// Stand-in for NetEase NIM (not served in the form used): hands received messages to observers.
package com.netease.nimlib.sdk.msg;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * In this stub MsgServiceObserve is a class with a publish method, unlike the NIM SDK, where it is
 * an interface got from NIMClient.getService.
 */
public class MsgServiceObserve {
    private final Set<Observer<List<IMMessage>>> observers = new CopyOnWriteArraySet<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) observers.add(observer);
        else observers.remove(observer);
    }

    /** Stand-in: delivers the cloud's [{from, content}] messages. */
    public void publish(JsonArray messages) {
        List<IMMessage> list = new ArrayList<>();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            String from = m.get("from").getAsString();
            list.add(new IMMessage(from, SessionTypeEnum.P2P, from, m.get("content").getAsString()));
        }
        if (list.isEmpty()) return;
        for (Observer<List<IMMessage>> o : observers) o.onEvent(list);
    }
}
