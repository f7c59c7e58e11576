/*
 * Action event type that adds nothing to its base action event.
 */
package com.selnolix.safe.kangjia.device.cateye.event;

import com.selnolix.safe.kangjia.device.cateye.base.BaseActionEvent;

public class NIMMessageTextAction extends BaseActionEvent {
}
