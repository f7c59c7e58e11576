package com.selnolix.safe.kangjia.device.cateye.manager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * The signed-in user's doorbells as IM friends.
 */
public class DoorbellManager {
    /** The doorbell whose IM account is deviceId, or null when it is not one of the user's. */
    public NimUserInfo getDoorbellByDeviceID(String deviceId) {
        if (!NIMClient.getService(FriendService.class).isMyFriend(deviceId)) {
            return null;
        }
        return NIMClient.getService(UserService.class).getUserInfo(deviceId);
    }
}
