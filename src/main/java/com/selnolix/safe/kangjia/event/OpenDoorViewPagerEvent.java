/*
 * Carries two independent flags that are set through setters and start false; a receiver checks
 * each one to see which action was asked for.
 */
package com.selnolix.safe.kangjia.event;

/**
 * 门锁页面的操作：开锁（open）或流量卡续费（recharge）
 */

public class OpenDoorViewPagerEvent {
    private boolean open;
    private boolean recharge;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isRecharge() {
        return recharge;
    }

    public void setRecharge(boolean recharge) {
        this.recharge = recharge;
    }
}
