// Stand-in for NetEase NIM (not served in the form used): sends a message through the cloud (the
// server stand-in's nim/send); the peer's answers come back to MsgServiceObserve's observers.
package com.netease.nimlib.sdk.msg;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgService {
    public void sendMessage(IMMessage message, boolean resend) {
        JsonObject body = new JsonObject();
        body.addProperty("from", message.getFromAccount());
        body.addProperty("to", message.getSessionId());
        body.addProperty("content", message.getContent());
        body.addProperty("resend", resend);
        NIMClient.call("send", body, null);
    }
}
