// Stand-in for NetEase NIM (not served in the form used): the friend list has changed.
package com.netease.nimlib.sdk.friend.model;

public class FriendChangedNotify {
}
