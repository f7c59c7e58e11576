package com.selnolix.safe.kangjia.device.cateye.base;

import android.content.Intent;

/**
 * An event of the doorbell module posted on RxBus; its data are intent extras.
 */
public class BaseActionEvent extends Intent {
}
