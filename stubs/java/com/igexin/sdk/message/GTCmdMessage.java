// Stand-in for the GeTui push SDK (com.igexin.sdk; not served by the registries): a command-result
// message. The app only names the type in GTIntentService.onReceiveCommandResult, so it has no members.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
