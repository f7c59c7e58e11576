/*
 * Turns an image into a four-way direction pad that repeats a command while held. A touch inside
 * the ring between 23 dp and 77 dp from the centre is sorted into top, bottom, left or right along
 * the view's diagonals. That choice swaps the image and starts a runnable, which calls the
 * matching TouchDirectionCall method at once and then every 500 ms. Movement of more than 30 px
 * re-evaluates the direction. Lifting or cancelling stops the repeats, restores the plain image
 * and calls stop().
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selnolix.safe.R;

public class DirectionKeyView extends ImageView {

    public DirectionKeyView(Context context) {
        super(context);
    }

    public DirectionKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectionKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TouchDirectionCall touchDirectionCall;
    /**
     * Arbitrary codes held in currentType, with -1 meaning no direction.
     */
    final int TYPE_TOP = 111;
    final int TYPE_BUTTON = 222;
    final int TYPE_LEFT = 333;
    final int TYPE_RIGHT = 444;
    /**
     * The delay in milliseconds between repeated direction calls while the finger stays down.
     */
    final long TIME = 500;
    int currentType = -1;

    /**
     * Geometry is filled on the first touch, when the view has a size, and reused afterwards.
     */
    int centreX = 0;
    int centreY = 0;
    float radiusOut = 0f;
    float radiusIn = 0f;
    float lastX = 0;
    float lastY = 0;

    public void setTouchDirectionCall(TouchDirectionCall touchDirectionCall){
        this.touchDirectionCall = touchDirectionCall;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getX();
                this.lastY = event.getY();
                currentType = getDirectionType(event);
                setBitmap(currentType);
                // A zero delay runs the first tick on the next pass of the message loop, so a
                // press sends one command immediately.
                postDelayed(runnable, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The repeats are always removed, but stop() is sent only when the finger was
                // still on a direction.
                removeCallbacks(runnable);
                if (currentType != -1) {
                    setBitmap(-1);
                    if (touchDirectionCall != null) {
                        touchDirectionCall.stop();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();

                // This is the squared distance, so 900 means the finger moved more than 30 px
                // since the last checked point.
                float moveDistance = (moveX - lastX) * (moveX - lastX) +
                        (moveY - lastY) * (moveY - lastY);

                if (moveDistance > 900) {
                    int moveType = getDirectionType(event);
                    // A new direction takes effect on the runnable's next tick. Moving out of the
                    // ring sets -1 and sends stop(), so ticks continue but fire nothing.
                    if (moveType != currentType) {
                        setBitmap(moveType);
                        if (moveType == -1 && touchDirectionCall != null) {
                            touchDirectionCall.stop();
                        }
                        currentType = moveType;
                    }
                    this.lastX = moveX;
                    this.lastY = moveY;
                }
                break;
        }

        // Returning true keeps the whole gesture, including move and up events, delivered to this
        // view.
        return true;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (currentType != -1 && touchDirectionCall != null) {
                switch (currentType) {
                    case TYPE_BUTTON:
                        touchDirectionCall.toButton();
                        break;
                    case TYPE_TOP:
                        touchDirectionCall.toTop();
                        break;
                    case TYPE_LEFT:
                        touchDirectionCall.toLeft();
                        break;
                    case TYPE_RIGHT:
                        touchDirectionCall.toRight();
                        break;
                }
            }
            // The runnable reposts itself unconditionally, so only removeCallbacks on up or cancel
            // ends the loop.
            postDelayed(this, TIME);
        }
    };

    private int getDirectionType(MotionEvent event) {
        int width = getWidth();
        int height = getHeight();

        if (centreX <= 0) {//还值原始值
            centreX = width / 2;
            centreY = height / 2;
            radiusOut = dip2px(77);
            radiusIn = dip2px(23);
        }

        float ex = event.getX();
        float ey = event.getY();

        // For example, in a 200×200 view at density 2.0 the ring spans 46 to 154 px. A touch at
        // (180, 100) lies 80 px from the centre and is therefore accepted.
        float radiusEvent = (float) Math.sqrt((ex - centreX) * (ex - centreX)
                + (ey - centreY) * (ey - centreY));
        if (radiusEvent > radiusOut || radiusEvent < radiusIn) {//在内圆和外圆以外,不响应
            return -1;
        }

        // btop is positive when the point lies past the anti-diagonal from top-right to
        // bottom-left, and ey < ex holds above the main diagonal. For (180, 100), btop is 20000 −
        // (40000 − 36000) = 16000, so the touch is RIGHT.
        float btop = width * ey - (width * height - height * ex);

        if (ey < ex && btop > 0) { // if(点在右侧)
            return TYPE_RIGHT;
        } else if (ey < ex) { // if(点在上方)
            return TYPE_TOP;
        } else if (btop > 0) { // if(点在下方)
            return TYPE_BUTTON;
        } else { // if(点在左侧)
            return TYPE_LEFT;
        }
    }

    private void setBitmap(int type) {
        switch (type) {
            case TYPE_BUTTON:
                setImageResource(R.mipmap.touchpad_down);
                break;
            case TYPE_LEFT:
                setImageResource(R.mipmap.touchpad_left);
                break;
            case TYPE_RIGHT:
                setImageResource(R.mipmap.touchpad_right);
                break;
            case TYPE_TOP:
                setImageResource(R.mipmap.touchpad_up);
                break;
            default:
                setImageResource(R.mipmap.touchpad);
                break;
        }
    }

    public int dip2px(int dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Adding 0.5 rounds to the nearest pixel; 23 dp at density 2.0 gives 46.5, which becomes
        // 46.
        return (int) (dipValue * metrics.density + 0.5f);
    }
}
