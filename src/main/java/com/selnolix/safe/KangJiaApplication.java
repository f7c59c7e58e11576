package com.selnolix.safe;

import cn.garlefen.nimlib.command.manager.ObserverManager;
import cn.garlefen.nimlib.observer.event.OnlineStateEventManager;

import com.igexin.sdk.PushManager;
import com.selnolix.safe.base.BaseApplication;
import com.selnolix.safe.kangjia.service.GeTuiIntentService;
import com.selnolix.safe.kangjia.service.GeTuiPushService;
import com.selnolix.safe.kangjia.device.cateye.Observer.NIMMessageObserver;

/**
 * The app: the manifest's application.
 */
public class KangJiaApplication extends BaseApplication {
    private static KangJiaApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Push: the SDK runs in GeTuiPushService and hands messages to GeTuiIntentService.
        PushManager.getInstance().initialize(this, GeTuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this, GeTuiIntentService.class);
        // The doorbells' replies reach the screens, and their online state the cache.
        ObserverManager.observeReceiveMessage(NIMMessageObserver.getInstance(), true);
        OnlineStateEventManager.init();
    }

    public static KangJiaApplication getInstance() {
        return sInstance;
    }
}
