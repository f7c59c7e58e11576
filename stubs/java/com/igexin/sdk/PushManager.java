// Stand-in for the GeTui push SDK (com.igexin.sdk; not served by the registries): the SDK's entry
// point. It keeps the push service and intent-service classes, the bound alias, this install's client
// id and the feedback sent; deliver() hands a pushed payload to the registered GTIntentService as the
// SDK would. Nothing leaves the device.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> mServiceClass;
    private Class<? extends GTIntentService> mIntentServiceClass;
    private boolean mStopped;
    private String mClientId;
    private String mAlias;
    private final List<String> mFeedback = new ArrayList<>();
    private Context mApp;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the push service class (a PushService) and turns push back on after stopService(); opens
     * the SDK's store, which counts the start in its "bi" statistics.
     */
    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        attach(context);
        mServiceClass = userServiceClass;
        mClientId = clientId(context);
        mStopped = false;
        com.igexin.push.core.e_2.a().a(context, mClientId);
        context.startService(new Intent(context, userServiceClass));
    }

    /** The GTIntentService subclass that deliver() hands messages to. */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        attach(context);
        mIntentServiceClass = intentServiceClass;
    }

    /** Binds this install to {@code alias}; false after stopService() or when the alias is empty. */
    public synchronized boolean bindAlias(Context context, String alias) {
        attach(context);
        if (mStopped || TextUtils.isEmpty(alias)) return false;
        mAlias = alias;
        return true;
    }

    /** Unbinds {@code alias} if it is the bound one; false after stopService() or when it is not bound. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSeft) {
        attach(context);
        if (mStopped || alias == null || !alias.equals(mAlias)) return false;
        mAlias = null;
        return true;
    }

    /** Turns push off and stops the push service; deliver() then hands nothing on. */
    public synchronized void stopService(Context context) {
        attach(context);
        mStopped = true;
        if (mServiceClass != null) context.stopService(new Intent(context, mServiceClass));
    }

    /** Records "taskid/messageid/actionid" as the SDK would report it; false after stopService(). */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        attach(context);
        if (mStopped) return false;
        mFeedback.add(taskid + "/" + messageid + "/" + actionid);
        return true;
    }

    /**
     * Hands a pushed payload to the registered GTIntentService as the SDK does: starts it with an
     * Intent carrying a new task id and message id, the payload, the app's PUSH_APPID meta-data and
     * package, and the client id; its onStartCommand calls onReceiveMessageData. Returns that Intent,
     * or null after stopService() or when no intent service is registered.
     */
    public synchronized Intent deliver(Context context, byte[] payload) {
        attach(context);
        if (mStopped || mIntentServiceClass == null) return null;
        if (mClientId == null) mClientId = clientId(context);
        Intent intent = new Intent(context, mIntentServiceClass)
                .setAction(GTIntentService.ACTION_TRANSMIT)
                .putExtra(GTIntentService.EXTRA_APPID, appId(context))
                .putExtra(GTIntentService.EXTRA_TASK_ID, "task-" + UUID.randomUUID())
                .putExtra(GTIntentService.EXTRA_MESSAGE_ID, UUID.randomUUID().toString())
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload)
                .putExtra(GTIntentService.EXTRA_PKG_NAME, context.getPackageName())
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, mClientId);
        context.startService(intent);
        return intent;
    }

    public synchronized String getAlias() {
        return mAlias;
    }

    /** The feedback recorded by sendFeedbackMessage, oldest first. */
    public synchronized List<String> getFeedback() {
        return new ArrayList<>(mFeedback);
    }

    /**
     * The state belongs to one application (process): a call from another application object, as in a
     * new test with a new Application, starts from a clean state.
     */
    private void attach(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == mApp) return;
        mApp = app;
        mServiceClass = null;
        mIntentServiceClass = null;
        mStopped = false;
        mClientId = null;
        mAlias = null;
        mFeedback.clear();
    }

    /** This install's client id: generated once and kept in the SharedPreferences "igexin_push". */
    private static String clientId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
        String id = sp.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", id).apply();
        }
        return id;
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
