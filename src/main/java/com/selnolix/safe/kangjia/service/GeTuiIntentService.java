/*
 * Handles pass-through push messages from the GeTui SDK. Each message is acknowledged to GeTui,
 * its payload is decoded as JSON into a MessageBean, and its m_type decides which RxBus events to
 * post, whether to show a system notification, whether to wake the screen and whether to open
 * CatEyeCallActivity. Only onReceiveMessageData does any work; the other SDK callbacks are empty.
 */
package com.selnolix.safe.kangjia.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.MessageBean;
import com.selnolix.safe.kangjia.device.cateye.activity.CatEyeCallActivity;
import com.selnolix.safe.kangjia.event.HumitureDevEvent;
import com.selnolix.safe.kangjia.event.NewMessageEvent;
import com.selnolix.safe.kangjia.event.PushWarnEvent;
import com.selnolix.safe.kangjia.event.RefreshDeviceList;
import com.selnolix.safe.kangjia.event.UpdataUserDevNumberEvent;
import com.selnolix.safe.kangjia.message.ShareMessageEvent;
import com.selnolix.safe.utils.NotificationUtils;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.UIUtils;

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        gtTransmitMessage.getAppid();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();
        byte[] payload = gtTransmitMessage.getPayload();
        gtTransmitMessage.getPkgName();
        gtTransmitMessage.getClientId();

        // 通过sendFeedbackMessage方法返回个推,统计该条消息的处理结果
        PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        // A message with no payload is still acknowledged above, but nothing else happens.
        if (payload != null) {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            Log.e("GTIntentService", "onReceiveMessageData -> data = " + data);
            Gson gson = new Gson();
            MessageBean messageBean = gson.fromJson(data, MessageBean.class);
            // Gson returns null for an empty payload, so an empty payload ends handling here, as
            // does a missing or empty type.
            if (messageBean == null || TextUtils.isEmpty(messageBean.getType())) return;
            // The type must parse as an integer. Only values below 5 are dispatched, so for
            // example type "7" is ignored whatever its m_type.
            int type = Integer.valueOf(messageBean.getType());
            if (type < 5) {
                // Switching on a null String throws NullPointerException, so a missing m_type
                // becomes "" and goes to default, which posts only NewMessageEvent.
                switch (messageBean.getM_type() == null ? "" : messageBean.getM_type()){
                    case "1":
                    case "4":
                    case "14":
                    case "15":
                        // No break follows, so for example m_type "4" posts
                        // UpdataUserDevNumberEvent and then also RefreshDeviceList and
                        // NewMessageEvent.
                        RxBus.getDefault().post(new UpdataUserDevNumberEvent());
                        // 继续刷新设备列表
                    case "12":
                    case "13":
                        RxBus.getDefault().post(new RefreshDeviceList());
                        RxBus.getDefault().post(new NewMessageEvent());
                        break;
                    case "2":
                    case "3":
                    case "5":
                        sendSimplestNotificationWithAction(messageBean);   //通知栏弹出
                        RxBus.getDefault().post(new NewMessageEvent());
                        break;
                    case "6":
                    case "7":
                        PowerManager powerManager =
                                (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                        // The wake lock is only taken when the display is reported as not on.
                        boolean mScreenOn = powerManager.isScreenOn();
                        if (!mScreenOn){
                            //点亮屏幕
                            @SuppressLint("InvalidWakeLockTag")
                            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                            wakeLock.acquire(10 * 1000);
                            wakeLock.release();
                        }
                        // m_type 6 and 7 do everything m_type 9 does except the video call, and
                        // add the screen wake and a PushWarnEvent carrying the whole bean.
                        RxBus.getDefault().post(new PushWarnEvent(messageBean));
                        sendSimplestNotificationWithAction(messageBean);   //通知栏弹出
                        RxBus.getDefault().post(new NewMessageEvent());
                        RxBus.getDefault().post(new ShareMessageEvent(messageBean.getTitle()));
                        break;
                    case "9":
                        sendSimplestNotificationWithAction(messageBean);   //通知栏弹出
                        RxBus.getDefault().post(new NewMessageEvent());
                        RxBus.getDefault().post(new ShareMessageEvent(messageBean.getTitle()));
                        // Only video pushes open the call screen, passing the whole MessageBean as
                        // a Parcelable along with its device id and image URL.
                        if (messageBean.isVideoPush()){
                            Intent intent = new Intent(UIUtils.getContext(), CatEyeCallActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("command", messageBean);
                            bundle.putString("from_account", messageBean.getDeviceId());
                            bundle.putString("file_path", messageBean.getImageUrl());

                            intent.putExtras(bundle);
                            // The platform requires FLAG_ACTIVITY_NEW_TASK when an activity is
                            // started from a context that is not an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            UIUtils.getContext().startActivity(intent);
                        }
                        break;
                    case "10":
                        // m_type 10 puts the value in the first HumitureDevEvent slot and m_type
                        // 11 puts it in the second, each leaving the other slot null.
                        RxBus.getDefault().post(new HumitureDevEvent(messageBean.getValue(),null));
                        break;
                    case "11":
                        RxBus.getDefault().post(new HumitureDevEvent(null,messageBean.getValue()));
                        break;
                    case "16":
                    case "17":
                        RxBus.getDefault().post(new UpdataUserDevNumberEvent());
                        RxBus.getDefault().post(new NewMessageEvent());
                        break;
                    // An m_type not listed above, such as "8", only posts NewMessageEvent, with no
                    // notification and no device refresh.
                    default:
                        RxBus.getDefault().post(new NewMessageEvent());
                        break;
                }
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    /**
     * Shows a system notification with the message title and content through NotificationUtils,
     * and returns without showing anything while the stored access token is null or empty.
     */
    private void sendSimplestNotificationWithAction(MessageBean mb) {
        if (TextUtils.isEmpty(LoginUserBean.getInstance().getAccess_token())) return;
        NotificationUtils notificationUtils = new NotificationUtils(GeTuiIntentService.this);
        notificationUtils.sendNotification(mb.getTitle(), mb.getContent());
    }
}
