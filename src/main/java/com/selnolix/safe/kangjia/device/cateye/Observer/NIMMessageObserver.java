package com.selnolix.safe.kangjia.device.cateye.Observer;

import cn.garlefen.nimlib.entity.CommandJson;
import cn.garlefen.nimlib.utils.GsonUtil;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.selnolix.safe.kangjia.device.cateye.event.NIMMessageTextAction;
import com.selnolix.safe.utils.RxBus;

import java.util.List;

/**
 * Hands the doorbells' replies to the screens: each received message whose text is a command is
 * posted as an NIMMessageTextAction with extras "command" and "from_account". One instance for the
 * app, registered at start.
 */
public class NIMMessageObserver implements Observer<List<IMMessage>> {
    private static final NIMMessageObserver INSTANCE = new NIMMessageObserver();

    public static NIMMessageObserver getInstance() {
        return INSTANCE;
    }

    @Override
    public void onEvent(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            CommandJson command = GsonUtil.fromJson(message.getContent(), CommandJson.class);
            if (command == null || command.getCommandType() == null) continue;
            NIMMessageTextAction action = new NIMMessageTextAction();
            action.putExtra("command", command);
            action.putExtra("from_account", message.getFromAccount());
            RxBus.getDefault().post(action);
        }
    }
}
