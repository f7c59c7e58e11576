package com.selnolix.safe.kangjia.device.camera;

/**
 * Callbacks for a click, four direction moves and a stop.
 */
public interface TouchDirectionCall {

    void onClick();

    void toTop();

    void toButton();

    void toLeft();

    void toRight();

    void stop();

}
