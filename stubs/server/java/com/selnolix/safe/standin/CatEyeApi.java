// Stand-in for the app's back-end server: endpoints for the doorbell (cat eye) cloud that the app's HttpAction reaches on the same base URL.
// Empty for now; the developer of this area adds them in register() (see UserApi for the pattern).
package com.selnolix.safe.standin;

final class CatEyeApi {
    private CatEyeApi() {
    }

    static void register(Routes r) {
    }
}
