/*
 * Subclasses the GeTui SDK's PushService without adding or overriding anything.
 */
package com.selnolix.safe.kangjia.service;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {
}
