package cn.garlefen.nimlib.observer.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last known online state of each account (doorbell), as the IM cloud's events report it.
 */
public class OnlineStateEventCache {
    private static final Map<String, Boolean> sOnline = new ConcurrentHashMap<>();

    public static boolean isOnline(String account) {
        return account != null && Boolean.TRUE.equals(sOnline.get(account));
    }

    /** Stores the state; true when it changed. */
    static boolean put(String account, boolean online) {
        Boolean old = sOnline.put(account, online);
        return old == null || old != online;
    }
}
