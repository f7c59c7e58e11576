/*
 * Action event type with string keys marking a doorbell being added or deleted.
 */
package com.selnolix.safe.kangjia.device.cateye.event;

import com.selnolix.safe.kangjia.device.cateye.base.BaseActionEvent;

public class NIMFriendAction extends BaseActionEvent {
    /** 增加猫眼 **/
    public static final String TYPE_ADD_DOORBELL = "type_add_doorbell";

    public static final String TYPE_DELETE_DOORBELL = "type_delete_doorbell";

}
