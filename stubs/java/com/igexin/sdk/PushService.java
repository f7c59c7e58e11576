// Stand-in for the GeTui push SDK (com.igexin.sdk; not served by the registries): the push service
// that PushManager.initialize starts and stopService stops. It holds no connection: pushes reach the
// app through PushManager.deliver.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
