// Stand-in for the app's back-end server: endpoints for device sharing (device/share*, get_device_share_users, user/search, ...).
// Empty for now; the developer of this area adds them in register() (see UserApi for the pattern).
package com.selnolix.safe.standin;

final class ShareApi {
    private ShareApi() {
    }

    static void register(Routes r) {
    }
}
