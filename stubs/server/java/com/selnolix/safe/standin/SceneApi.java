// Stand-in for the app's back-end server: endpoints for intelligence_scene/* and the messages (user/message_list, message_detail, read, unread, notification/list).
// Empty for now; the developer of this area adds them in register() (see UserApi for the pattern).
package com.selnolix.safe.standin;

final class SceneApi {
    private SceneApi() {
    }

    static void register(Routes r) {
    }
}
