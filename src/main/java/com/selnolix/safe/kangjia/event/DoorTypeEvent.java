/*
 * Wraps one MachineInfo as the payload of a lock-type event, reachable through a public field.
 */
package com.selnolix.safe.kangjia.event;

import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;

/**
 * 锁型EVENT
 */

public class DoorTypeEvent {

    public MachineInfo machineInfo;

    public DoorTypeEvent(MachineInfo machineInfo) {
        this.machineInfo = machineInfo;
    }
}
