/*
 * Turns each doorbell operation into a CommandJson and sends it through sendCommand. Every public
 * method sets a distinct commandType. The two parameter-change methods also set command and flag,
 * and bind sets flag. sendCommand serializes the object with GsonUtil.toJson into the body of a
 * P2P text message to the account. It attaches a config with roaming, unread count, persistence,
 * history and self-sync all turned off. Nothing is returned to callers.
 */
package cn.garlefen.nimlib.command.ndk;

import cn.garlefen.nimlib.entity.CommandJson;
import cn.garlefen.nimlib.entity.DoorbellModelParam;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;
import cn.garlefen.nimlib.utils.GsonUtil;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

class IMMessageCommandImpl {
    /**
     * Both parameter methods share the commandType doorbell_params_request. These two values in
     * the command field tell the receiver which parameter group the flag carries.
     */
    private static final String DOORBELL_PARAMS_TYPE_MODE = "mode";
    private static final String DOORBELL_PARAMS_TYPE_SENSOR = "sensor";

    /**
     * 获取门铃参数
     */
    public static void getDoorbellParamsCommand(String account) {
        CommandJson commandJson = new CommandJson();
        // The get request carries no command or flag, only its type.
        commandJson.setCommandType("doorbell_params_get_request");
        sendCommand(account, commandJson);
    }


    /**
     * 发送门铃更改mode参数
     */
    public static void sendDoorbellModeParamsCommand(String account, DoorbellModelParam doorbellParam) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_params_request");
        commandJson.setCommand(DOORBELL_PARAMS_TYPE_MODE);
        // flag gets the parameter object already converted by GsonUtil.toJson. It therefore sits
        // as a string inside the outer serialized command, and the receiver must parse it a second
        // time.
        commandJson.setFlag(GsonUtil.toJson(doorbellParam));
        sendCommand(account, commandJson);
    }


    /**
     * 发送门铃更改sensor参数
     */
    public static void sendDoorbellSensorParamsCommand(String account, DoorbellSensorParam doorbellParam) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_params_request");
        commandJson.setCommand(DOORBELL_PARAMS_TYPE_SENSOR);
        // Same encoding as the mode command. Only the command value differs.
        commandJson.setFlag(GsonUtil.toJson(doorbellParam));
        sendCommand(account, commandJson);
    }


    /**
     * 绑定门铃指令，sendAccount为用户账号
     */
    public static void sendBindCommand(String account, String sendAccount) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("bind_doorbell_request");
        // The user account travels in flag, while account stays the recipient.
        commandJson.setFlag(sendAccount);
        sendCommand(account, commandJson);
    }

    /**
     * 重新刷绑定门铃指令
     */
    public static void sendRefreshDoorbellCommand(String account) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("bind_doorbell_refresh");
        sendCommand(account, commandJson);
    }

    /**
     * 开锁指令
     *
     * @param account
     */
    public static void sendUnlockCommand(String account) {
        CommandJson commandJson = new CommandJson();
        // Same payload shape as the refresh command: only commandType differs.
        commandJson.setCommandType("unlock_doorbell_request");
        sendCommand(account, commandJson);
    }

    /***
     * 回拨多人视频指令
     * @param account
     */
    public static void sendMultiVideoRequest(String account) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("multi_video_doorbell_request");
        sendCommand(account, commandJson);
    }


    /***
     * 创建房间指令
     * @param account
     */
    public static void sendDoorbellCreateRoomRequest(String account) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_create_room_request");
        sendCommand(account, commandJson);
    }


    /***
     * 切换摄像头指令
     * @param account
     */
    public static void sendDoorbellSwitchCameraRequest(String account) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_switch_camera_request");
        sendCommand(account, commandJson);
    }

    // 统一指令发送接口
    private static void sendCommand(String account, CommandJson command) {
        // P2P聊天
        SessionTypeEnum sessionEnum = SessionTypeEnum.P2P;
        // The message body is the whole serialized CommandJson. Any field a method did not set
        // keeps the default value of a new CommandJson.
        IMMessage textMessage = MessageBuilder.createTextMessage(
                account,
                sessionEnum,
                GsonUtil.toJson(command));
        // Without this config the SDK's default message settings would apply to the command.
        textMessage.setConfig(getConfig());
        // No callback is attached here, so callers get no send result.
        NIMClient.getService(MsgService.class).sendMessage(textMessage, true);
    }

    private static CustomMessageConfig getConfig() {
        // A new config is built for each message, so no settings are shared between sends.
        CustomMessageConfig config = new CustomMessageConfig();
        // All five flags are switched off, so the command is not roamed, counted as unread,
        // persisted, kept in history or synced to the sender's other devices.
        config.enableRoaming = false;
        config.enableUnreadCount = false;
        config.enablePersist = false;
        config.enableHistory = false;
        config.enableSelfSync = false;
        return config;
    }


}
