// Stand-in for the app's back-end server: endpoints for door locks and safe boxes: device/auth_*, device/open, device/close, device/check_status, and mobile_data/* (data-card plans).
// Empty for now; the developer of this area adds them in register() (see UserApi for the pattern).
package com.selnolix.safe.standin;

final class DoorLockApi {
    private DoorLockApi() {
    }

    static void register(Routes r) {
    }
}
