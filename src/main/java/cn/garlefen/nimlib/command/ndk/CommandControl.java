/*
 * Public entry point for doorbell commands. Each static method forwards its arguments unchanged to
 * the package-private IMMessageCommandImpl, which wraps them in a CommandJson and sends them as a
 * P2P text message to the given account. No method returns a result or takes a callback. The
 * account argument is always the recipient of the message.
 */
package cn.garlefen.nimlib.command.ndk;

import cn.garlefen.nimlib.entity.DoorbellModelParam;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;

public class CommandControl {

    /***
     * 获取门铃Params指令
     * @param account
     */
    public static void getDoorbellParamsCommand(String account) {
        IMMessageCommandImpl.getDoorbellParamsCommand(account);
    }

    /***
     * 发送门铃mode参数指令
     * @param account
      * @param doorbellModelParam
     */
    public static void sendDoorbellModeParamsCommand(String account, DoorbellModelParam doorbellModelParam) {
        // The implementation sets command to "mode" and puts the serialized parameter object into
        // the flag field.
        IMMessageCommandImpl.sendDoorbellModeParamsCommand(account, doorbellModelParam);
    }

    /***
     * 发送门铃sensor参数指令
     * @param account
     * @param doorbellSensorParam
     */
    public static void sendDoorbellSensorParamsCommand(String account, DoorbellSensorParam doorbellSensorParam) {
        // Same shape as the mode command, but with command set to "sensor".
        IMMessageCommandImpl.sendDoorbellSensorParamsCommand(account, doorbellSensorParam);
    }


    /***
     * 发送绑定指令
     * @param account
     * @param sendAccount 用户账号
     */
    public static void sendBindCommand(String account, String sendAccount) {
        // account receives the message. sendAccount is not a recipient and travels inside the flag
        // field.
        IMMessageCommandImpl.sendBindCommand(account, sendAccount);
    }

    /***
     * 重新刷新绑定门铃指令
     * @param account
     */
    public static void sendRefreshDoorbellCommand(String account) {
        // Sends only a command type, with no payload fields set.
        IMMessageCommandImpl.sendRefreshDoorbellCommand(account);
    }


    /***
     * 回拨多人视频指令
     * @param account
     */
    public static void sendMultiVideoRequest(String account) {
        IMMessageCommandImpl.sendMultiVideoRequest(account);
    }


    /***
     * 创建房间指令
     * @param account
     */
    public static void sendDoorbellCreateRoomRequest(String account) {
        IMMessageCommandImpl.sendDoorbellCreateRoomRequest(account);
    }


    /***
     * 切换摄像头指令
     * @param account
     */
    public static void sendDoorbellSwitchCameraRequest(String account) {
        IMMessageCommandImpl.sendDoorbellSwitchCameraRequest(account);
    }

}
