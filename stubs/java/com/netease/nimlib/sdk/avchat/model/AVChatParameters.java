// Stand-in for NetEase AVChat (not served in the form used): call settings by key.
package com.netease.nimlib.sdk.avchat.model;

import java.util.HashMap;
import java.util.Map;

public class AVChatParameters {
    final Map<String, Object> values = new HashMap<>();

    public static class Key<T> {
        final String name;

        public Key(String name) {
            this.name = name;
        }
    }

    public <T> void set(Key<T> key, T value) {
        values.put(key.name, value);
    }

    public Map<String, Object> values() {
        return values;
    }
}
