// Stand-in for the GeTui push SDK (com.igexin.sdk; not served by the registries): a notification
// message. The app only names the type in GTIntentService's notification callbacks, so it has no members.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
