/*
 * Implements the NIM SDK Observer for StatusCode events, with an empty onEvent that ignores each
 * status it receives.
 */
package com.selnolix.safe.kangjia.device.cateye.Observer;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public class UserStatusObserver  implements Observer<StatusCode> {


    @Override
    public void onEvent(StatusCode statusCode) {
    }
}
