/*
 * Registers or removes listeners on NIMClient observer services for login status, received
 * messages and friend changes. Each static method passes its observer and isRegist flag straight
 * to the matching service. True adds the observer and false removes it. The service is looked up
 * on every call, so no state is kept here.
 */
package cn.garlefen.nimlib.command.manager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ObserverManager {
    /**
     * 监听用户登录状态
     */

    public static void observeOnlineStatus(Observer<StatusCode> observer, boolean isRegist) {
        // To stop listening, call this again with the same observer instance and isRegist false.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, isRegist);
    }

    /**
     * 监听接收的消息
     *
     * @param observer
     * @param isRegist
     */
    public static void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean isRegist) {
        // The observer gets each received batch as one List of IMMessage.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, isRegist);
    }

    /***
     * 监听好友变更
     * @param observer
     * @param isRegist
     */
    public static void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean isRegist) {
        // Friend additions and removals arrive as a single FriendChangedNotify per event.
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(observer, isRegist);
    }
}
