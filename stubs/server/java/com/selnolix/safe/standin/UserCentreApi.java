// Stand-in for the app's back-end server: endpoints for the user centre: profile (user/update_*), feedback, about, versions, customer service, install records, problems.
// Empty for now; the developer of this area adds them in register() (see UserApi for the pattern).
package com.selnolix.safe.standin;

final class UserCentreApi {
    private UserCentreApi() {
    }

    static void register(Routes r) {
    }
}
