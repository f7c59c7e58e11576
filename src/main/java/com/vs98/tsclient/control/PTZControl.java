/*
 * Turns touch gestures on a view into pan, tilt and zoom commands sent through a PTZEvent
 * callback. A one-finger scroll (onScroll) picks one of four directions from the scroll vector,
 * and a two-finger move in onTouch picks zoom in or zoom out from the change in finger spacing. A
 * command is sent only when it differs from mPTZCmd, and a Timer then resends it every 500 ms.
 * When onTouch sees the finger lift, it sends PTZ_STOP and resets the state. setEvent must be
 * called first, because without a callback both handlers return false.
 */
package com.vs98.tsclient.control;

import android.util.Log;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class PTZControl {
    private static final String TAG = "PTZControl";
    private static final int GT_NONE = 0;
    private static final int GT_ZOOM = 1;
    private static final int GT_ARROW = 2;

    /**
     * Gesture mode: onScroll sets GT_ARROW and two-finger moves set GT_ZOOM, and each blocks the
     * other until UP, CANCEL or onDown puts it back to GT_NONE.
     */
    private int mGTState = GT_NONE;
    /**
     * Last command sent, so repeated moves in the same direction do not resend it; the timer
     * thread also reads it to repeat it.
     */
    private int mPTZCmd;
    /**
     * Finger spacing at the previous two-finger move and at the current one.
     */
    private float mBeforeLenght, mAfterLenght;
    private Timer mPTZTimer;
    private PTZEvent mEvent;
    public static final int PTZ_STOP = 0;
    public static final int PTZ_TURN_DOWN = 1;
    public static final int PTZ_TURN_RIGHT_UP = 2;
    public static final int PTZ_TURN_RIGHT = 3;
    public static final int PTZ_TURN_RIGHT_DOWN = 4;
    public static final int PTZ_TURN_UP = 5;

    public static final int PTZ_TURN_LEFT_DOWN = 6;
    public static final int PTZ_TURN_LEFT = 7;
    public static final int PTZ_TURN_LEFT_UP = 8;
    public static final int PTZ_TURN_LIGHT = 9;
    public static final int PTZ_TURN_RAIN_BRUSH = 10;
    public static final int PTZ_TURN_AUTO = 11;

    public static final int PTZ_IRIS_ADD = 12;
    public static final int PTZ_IRIS_DEC = 13;
    public static final int PTZ_ZOOM_ADD = 14;
    public static final int PTZ_ZOOM_DEC = 15;

    public static final int PTZ_FOCUS_ADD = 16;
    public static final int PTZ_FOCUS_DEC = 17;
    public static final int PTZ_SCENE_SPEED = 10;
    public static final int PTZ_SET_PRESET = 33;
    public static final int PTZ_CLEAR_PRESET = 34;
    public static final int PTZ_GOTO_PRESET = 35;
    public static final int PTZ_SPEED = 40;

    /**
     * Callers pass a PTZ_ constant as cmd; way carries PTZ_SCENE_SPEED for zoom starts, PTZ_SPEED
     * for arrows and repeats, and 0 for stop; param is -1 for motion and 0 for stop.
     */
    public interface PTZEvent {
        void SendCmd(int cmd, int way, int param);
    }

    public final class CPoint {
        public float x;
        public float y;

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Gives the whole-degree angle between the horizontal and the line from the stored point
         * to (x, y), folded into 0..90 by the absolute values; for example, stored (0,0) and point
         * (3,3) give asin(3/4.24), which is 45. Equal points make b/c NaN, which rounds to 0.
         */
        public float angle(float x, float y) {
            float a = Math.abs(x - this.x);
            float b = Math.abs(y - this.y);
            double c = Math.sqrt(a * a + b * b);

            float delAngle = Math.round((float) ((Math.asin(b / c) / Math.PI) * 180));
            return delAngle;
        }
    }

    private CPoint mBegPoint = new CPoint();

    public void setEvent(PTZEvent e) {
        mEvent = e;
    }

    public boolean onTouch(MotionEvent event) {
        if (mEvent == null) {
            Log.e(TAG, "onTouch: false!");
            return false;
        }

        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mBegPoint.set(event.getRawX(), event.getRawY());
                }
                break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mBegPoint.set(0, 0);
                    break;
            }
        }

        if(event.getPointerCount() == 2 && mGTState != GT_ARROW && event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);

            // 返回两个触点长度
            mAfterLenght = (float) Math.sqrt((x * x + y * y));
            // The first two-finger move only enters zoom mode and records the spacing, so a zoom
            // direction is judged from the second move onward.
            if(mGTState != GT_ZOOM) {
                mGTState = GT_ZOOM;
            } else {
                // For example, a spacing of 200 px before and 230 px now gives a gap of 30 and
                // ZOOM_ADD; a gap of exactly 0 sends nothing.
                float gap = mAfterLenght - mBeforeLenght;
                if(gap > 0) {
                    if(mPTZCmd != PTZ_ZOOM_ADD) {
                        mEvent.SendCmd(PTZ_ZOOM_ADD, PTZ_SCENE_SPEED, -1);
                        mPTZCmd = PTZ_ZOOM_ADD;
                        startPTZTimer();
                        Log.i(TAG, "onTouch 放大");
                    }
                } else if(gap < 0) {
                    if(mPTZCmd != PTZ_ZOOM_DEC) {
                        mEvent.SendCmd(PTZ_ZOOM_DEC, PTZ_SCENE_SPEED, -1);
                        mPTZCmd = PTZ_ZOOM_DEC;
                        startPTZTimer();
                        Log.i(TAG, "onTouch 缩小");
                    }
                }
            }
            mBeforeLenght = mAfterLenght;
        }

        if (event.getAction() == MotionEvent.ACTION_UP ||
            event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Locks the same monitor as the timer task, so the timer cannot resend between the
            // stop command and the state reset.
            synchronized (this) {
                if (mGTState == GT_ARROW) {
                    Log.i(TAG, "onTouch[方向结束]" + mPTZCmd);
                    mEvent.SendCmd(PTZ_STOP, 0, 0);
                }
                else if (mGTState == GT_ZOOM) {
                    mEvent.SendCmd(PTZ_STOP, 0, 0);
                    Log.i(TAG, "onTouch[缩放结束]" + mPTZCmd);
                } else
                {
                    Log.i(TAG, "onTouch ACTION_UP: " + mGTState + ", cmd: " + mPTZCmd);
                }
                // The reset lets the next gesture send its first command even when it matches the
                // last one.
                mPTZCmd = PTZ_STOP;
                mGTState = GT_NONE;
                stopPTZTimer();
            }
        }

        return true;
    }

    long lastClickUpTime = 0;
    long curClickUpTime = 0;
    public boolean onDown(MotionEvent e) {
        Log.i(TAG, "touch onDown");

        // Each new gesture starts with no mode; the click times are only recorded here.
        mGTState = GT_NONE;
        curClickUpTime = System.currentTimeMillis();
        lastClickUpTime = curClickUpTime;

        return false;
    }

    /**
     * Maps a delta vector to degrees by quadrant. (0,10) gives 270+90=360, (10,0) gives 270,
     * (-10,0) gives 0+90=90, (0,-10) gives 180 and (-10,-10) gives 90+45=135. A zero vector makes
     * c 0 and the asin NaN, which rounds to 0 and gives 270.
     */
    public float angle(float x, float y) {
        float delAngle, angle = 0;

        double c = Math.sqrt(x * x + y * y);
        if (y >= 0) {
            if (x >= 0) {
                angle = 270;
                delAngle = (float) (Math.round(((float) Math.asin(y / c) / Math.PI) * 180));
                angle += delAngle;
                Log.i(TAG, "angle: 第四象限, " + angle);
            } else {
                delAngle = (float) (Math.round(((float) Math.asin(Math.abs(x) / c) / Math.PI) * 180));
                angle += delAngle;
                Log.i(TAG, "angle: 第一象限, " + angle);
            }
        } else {
            if (x >= 0) {
                angle = 180;
                delAngle = (float) (Math.round(((float) Math.asin(x / c) / Math.PI) * 180));
                angle += delAngle;

                Log.i(TAG, "angle: 第三象限, " + angle);
            } else {
                angle = 90;
                delAngle = (float) (Math.round(((float) Math.asin(Math.abs(y) / c) / Math.PI) * 180));
                angle += delAngle;
                Log.i(TAG, "angle: 第二象限, " + angle);
            }
        }
        return angle;
    }

    // 滑动
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mEvent == null)
        {
            return false;
        }

        if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1 && mGTState != GT_ZOOM)
        {
            int cmd = PTZ_STOP;
            // The mode becomes GT_ARROW before the size check, so even a scroll too small to send
            // anything still blocks zooming.
            mGTState = GT_ARROW;
            float angle = angle(distanceX, distanceY);
            // Small moves are ignored; for example, (4,5) sums to 9 and returns without a command.
            if (Math.abs(distanceX) + Math.abs(distanceY) < 10)
            {
                return true;
            }
            Log.i(TAG, "onScroll: " + "x:" + distanceX + ", y:" + distanceY + ", angle:" + angle);
            // GestureDetector reports distances as previous minus current, so a finger moving up
            // gives a positive distanceY, then 360 and UP, and a finger moving left gives a
            // positive distanceX, then 270 and LEFT. The sectors are [0,45] or [315,360] for up,
            // (45,135) for right, [135,225) for down and [225,315) for left.
            if (angle <= 45 || angle >= 315)
            {
                cmd = PTZ_TURN_UP;
            }
            else if (angle < 135)
            {
                cmd = PTZ_TURN_RIGHT;
            }
            else if (angle < 225)
            {
                cmd = PTZ_TURN_DOWN;
            }
            else if (angle < 315)
            {
                cmd = PTZ_TURN_LEFT;
            }
            if(mPTZCmd != cmd) {
                mEvent.SendCmd(cmd, PTZ_SPEED, -1);
                mPTZCmd = cmd;
                startPTZTimer();
                Log.i(TAG, "SendCmd, " + cmd);
            }
        }
        return false;
    }

    private void startPTZTimer() {
        // Cancels any running timer first, so only one repeat timer exists at a time.
        stopPTZTimer();
        mPTZTimer = new Timer();
        // With a delay of 0 and a period of 500, the first run fires at once, resending the
        // command right after SendCmd, and it then repeats on the Timer's own thread every 500 ms,
        // using PTZ_SPEED whichever command is active.
        mPTZTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (PTZControl.this) {
                    // If a gesture end has reset the mode, the task cancels its own timer instead
                    // of sending.
                    if (mGTState != GT_NONE) {
                        mEvent.SendCmd(mPTZCmd, PTZ_SPEED, -1);
                    }
                    else
                        stopPTZTimer();
                }
            }
        }, 0, 500);
    }

    private void stopPTZTimer() {
        if (mPTZTimer != null) {
            // Setting the field to null makes later stop calls skip the timer and lets
            // startPTZTimer create a fresh one.
            mPTZTimer.cancel();
            mPTZTimer = null;
        }
    }
}
