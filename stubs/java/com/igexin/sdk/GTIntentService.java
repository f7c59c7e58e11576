// Stand-in for the GeTui push SDK (com.igexin.sdk; not served by the registries): the base of the
// app's push receiver. A start Intent built by PushManager.deliver is turned back into a
// GTTransmitMessage and handed to onReceiveMessageData, on the main thread, then the service stops.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String ACTION_TRANSMIT = "com.igexin.sdk.action.TRANSMIT";
    static final String EXTRA_APPID = "appid", EXTRA_TASK_ID = "taskid", EXTRA_MESSAGE_ID = "messageid",
            EXTRA_PAYLOAD = "payload", EXTRA_PKG_NAME = "pkgname", EXTRA_CLIENT_ID = "clientid";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_TRANSMIT.equals(intent.getAction())) return;
        onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_APPID),
                intent.getStringExtra(EXTRA_TASK_ID), intent.getStringExtra(EXTRA_MESSAGE_ID),
                intent.getByteArrayExtra(EXTRA_PAYLOAD), intent.getStringExtra(EXTRA_PKG_NAME),
                intent.getStringExtra(EXTRA_CLIENT_ID)));
    }
}
