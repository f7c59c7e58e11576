// Stand-in for the app's back-end server: endpoints for devices (device/*), device_control/*, device_gateway/* and camera/*.
// Empty for now; the developer of this area adds them in register() (see UserApi for the pattern).
package com.selnolix.safe.standin;

final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Routes r) {
    }
}
