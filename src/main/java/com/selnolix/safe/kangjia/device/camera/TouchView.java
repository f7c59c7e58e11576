/*
 * Turns a single-finger drag into discrete direction commands for a TouchDirectionCall listener.
 * onTouchEvent keeps the last accepted point in lastX/lastY. Once a move travels past DISTANCE,
 * getPosition classifies it as left, right, up or down and stores the result in currentType. A
 * change of direction fires the matching callback at once, and runnable repeats the current
 * direction every TIME milliseconds while the finger stays down. Release reports onClick when no
 * direction is held and stop otherwise, while cancel reports only stop.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnolix.safe.R;

public class TouchView extends View {
    private TouchDirectionCall touchDirectionCall;

    /**
     * Direction codes stored in currentType. Only their being distinct matters, and -1 means no
     * direction.
     */
    final int TYPE_TOP = 111;
    final int TYPE_BUTTON = 222;
    final int TYPE_LEFT = 333;
    final int TYPE_RIGHT = 444;
    /**
     * Repeat period of runnable in milliseconds, and also its delay after a press or an accepted
     * move.
     */
    final long TIME = 1000;

    float DISTANCE;//移动距离临界

    /**
     * Written by getPosition and read by onTouchEvent and runnable; reset to -1 on each press.
     */
    int currentType = -1;

    public TouchView(Context context) {
        super(context);
        init(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // getDimension returns the dp_20 resource already converted to pixels, so it can be
        // compared directly with MotionEvent coordinates.
        DISTANCE = context.getResources().getDimension(R.dimen.dp_20);
    }

    public void setTouchDirectionCall(TouchDirectionCall touchDirectionCall) {
        this.touchDirectionCall = touchDirectionCall;
    }

    /**
     * The reference point moves only on a press and on accepted moves, so small slow moves add up
     * until they cross DISTANCE.
     */
    float lastX = 0;
    float lastY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing the direction makes a press without a large move end as a click. The
                // runnable posted here does nothing until a direction is set.
                currentType = -1;
                lastX = event.getX();
                lastY = event.getY();
                postDelayed(runnable, TIME);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Only a move whose offset from the last accepted point exceeds DISTANCE
                // counts. Smaller moves leave the reference point and the timer unchanged.
                if((moveX - lastX) * (moveX - lastX) + (moveY - lastY) * (moveY - lastY) > DISTANCE * DISTANCE) {
                    removeCallbacks(runnable);
                    // getPosition must run before lastX/lastY are updated below, because it
                    // compares against the previous point. Example with DISTANCE 20: a move from
                    // (100,100) to (120,95) gives 400+25=425>400, and |dx| 20 > |dy| 5 with x
                    // rising, so the type becomes TYPE_RIGHT and toRight fires once.
                    boolean isChange = getPosition(moveX, moveY);
                    if (isChange && currentType != -1 && touchDirectionCall != null) {
                        switch (currentType) {
                            case TYPE_TOP:
                                touchDirectionCall.toTop();
                                break;
                            case TYPE_BUTTON:
                                touchDirectionCall.toButton();
                                break;
                            case TYPE_LEFT:
                                touchDirectionCall.toLeft();
                                break;
                            case TYPE_RIGHT:
                                touchDirectionCall.toRight();
                                break;
                        }
                    }
                    postDelayed(runnable, TIME);
                    lastX = moveX;
                    lastY = moveY;
                }
                break;
            case MotionEvent.ACTION_UP:
                // currentType is -1 both when no move crossed DISTANCE and when the last accepted
                // move was an exact diagonal, so either case ends as onClick.
                if (currentType == -1 && touchDirectionCall != null) {
                    touchDirectionCall.onClick();
                } else if (currentType != -1 && touchDirectionCall != null) {
                    touchDirectionCall.stop();
                }
                // Removing the callback ends the self-reposting runnable, which would otherwise
                // keep repeating after the finger lifts.
                removeCallbacks(runnable);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (currentType != -1 && touchDirectionCall != null) {
                    touchDirectionCall.stop();
                }
                removeCallbacks(runnable);
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what lets this view receive the move and
        // up events that follow.
        return true;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (currentType != -1 && touchDirectionCall != null) {
                switch (currentType) {
                    case TYPE_TOP:
                        touchDirectionCall.toTop();
                        break;
                    case TYPE_BUTTON:
                        touchDirectionCall.toButton();
                        break;
                    case TYPE_LEFT:
                        touchDirectionCall.toLeft();
                        break;
                    case TYPE_RIGHT:
                        touchDirectionCall.toRight();
                        break;
                }
            }
            // Reposts itself even with no direction set, so the loop runs from the press until up
            // or cancel removes it.
            postDelayed(this, TIME);
        }
    };

    /**
     * 根据移动判断方向（上下左右），方向改变时返回true
     */
    private boolean getPosition(float moveX, float moveY) {
        //左
        if(moveX < lastX && Math.abs(lastX-moveX)>Math.abs(lastY-moveY)){
            if(currentType != TYPE_LEFT){
                currentType = TYPE_LEFT;
                return true;
            }
            // Same direction as before, so currentType is kept and no change is reported, and
            // onTouchEvent fires no callback.
            return false;
        }
        //右
        if(moveX > lastX && Math.abs(lastX-moveX)>Math.abs(lastY-moveY)){
            if(currentType != TYPE_RIGHT){
                currentType = TYPE_RIGHT;
                return true;
            }
            return false;
        }
        //上
        if(moveY < lastY && Math.abs(lastX-moveX)<Math.abs(lastY-moveY)){
            if(currentType != TYPE_TOP){
                currentType = TYPE_TOP;
                return true;
            }
            return false;
        }
        //下
        if(moveY > lastY && Math.abs(lastX-moveX)<Math.abs(lastY-moveY)){
            if(currentType != TYPE_BUTTON){
                currentType = TYPE_BUTTON;
                return true;
            }
            return false;
        }
        // Reached only when |dx| equals |dy|, for example a move of (+15,-15). The direction is
        // cleared and nothing fires.
        currentType = -1;
        return false;
    }

}
