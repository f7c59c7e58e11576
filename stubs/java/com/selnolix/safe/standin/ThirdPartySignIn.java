// Stand-in for a third-party (WeChat/QQ) sign-in SDK, none of which is in the tree: authorizes at once
// and answers with an openid that is stable for this install and sign-in type (a UUID generated on
// first use and kept in the SharedPreferences "third_party_sign_in").
package com.selnolix.safe.standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class ThirdPartySignIn {
    public interface Callback {
        void onAuthorized(String type, String openId);
    }

    private ThirdPartySignIn() {
    }

    /** Calls {@code cb.onAuthorized(type, openId)} on the main thread. */
    public static void authorize(Context context, final String type, final Callback cb) {
        if (type == null || cb == null) throw new IllegalArgumentException("type and cb are required");
        final String openId = openId(context, type);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onAuthorized(type, openId);
            }
        });
    }

    private static synchronized String openId(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences("third_party_sign_in", Context.MODE_PRIVATE);
        String key = "openid_" + type;
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, id).commit();
        }
        return id;
    }
}
