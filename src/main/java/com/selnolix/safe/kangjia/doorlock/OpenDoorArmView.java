/*
 * A custom view that draws one bitmap on a circle and can move it around that circle. initData
 * loads the bitmap and fixes the circle: its centre is at half the screen width and half the
 * dp_260 height, its radius is dp_109, and the image is centred at the starting angle arc. setRArc
 * turns an angle into the bitmap's top-left corner and redraws. startAnimator drives setRArc from
 * a linear ValueAnimator and schedules runnable to restart that animator after every period, so
 * the sweep loops. stopAnimator and detaching cancel the cycle, and reattaching restarts it.
 */
package com.selnolix.safe.kangjia.doorlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.selnolix.safe.R;

public class OpenDoorArmView extends View {

    Paint imgPaint;
    Context mContext;
    Bitmap mBitmap;

    Rect rectBitmap;

    int imgW;
    int imgH;

    int w;
    int h;
    int r;

    float cw;
    float ch;

    float arc;
    float top = 0;
    float left = 0;

    ValueAnimator animator;

    public OpenDoorArmView(Context context) {
        super(context);
        this.mContext = context;
        initData();
    }

    public OpenDoorArmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initData();
    }

    public OpenDoorArmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initData();
    }

    int runTime = 15000;
    //角度
    {
        // Instance initializers run before each constructor body, so arc is already 135 when
        // initData places the bitmap.
        arc = 135;
    }

    private void initData() {
        imgPaint = new Paint();
        imgPaint.setAntiAlias(true);
        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fortify_label);
        imgW = mBitmap.getWidth();
        imgH = mBitmap.getHeight();
        rectBitmap = new Rect(0, 0, imgW, imgH);
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // The centre comes from the screen width, not the view's measured width, so the view is
        // expected to span the screen.
        w = outMetrics.widthPixels;
        h = mContext.getResources().getDimensionPixelSize(R.dimen.dp_260);
        r = mContext.getResources().getDimensionPixelOffset(R.dimen.dp_109);
        cw = w / 2.0f;
        ch = h / 2.0f;

        // y is subtracted because screen y grows downward. At 135 degrees with a 100 px radius,
        // the image centre sits about 70.7 px left of and 70.7 px above the circle's centre.
        left = (float) (cw + r * Math.cos(Math.toRadians(arc)) - imgW / 2f);
        top = (float) (ch - r * Math.sin(Math.toRadians(arc)) - imgH / 2f);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawImg(canvas);
    }


    private void drawImg(Canvas canvas) {
        // A failed decode leaves mBitmap null, and then nothing is drawn.
        if (mBitmap == null) return;
        canvas.drawBitmap(mBitmap, left, top, imgPaint);
    }

    public void setRArc(float circleR) {
        // For example, an animated value of 495 becomes 135.
        arc = circleR % 360;
        double x = Math.cos(Math.toRadians(arc));
        double y = Math.sin(Math.toRadians(arc));

        //不规范处理
        if (arc == 0 || arc == 360) {
            // Exact axis values replace floating-point residues, such as a cosine of 90 degrees
            // that comes out near 6e-17 instead of 0.
            x = 1;
            y = 0;
        }
        if (arc == 90) {
            x = 0;
            y = 1;
        }
        if (arc == 180) {
            x = -1;
            y = 0;
        }
        if (arc == 270) {
            x = 0;
            y = -1;
        }

        left = (float) (cw + r * x - imgW / 2f);
        top = (float) (ch - r * y - imgH / 2f);
        // postInvalidate schedules a redraw with the new left and top.
        postInvalidate();
    }

    public void startAnimator(float start, float end, int time) {
        // Any earlier animator and its pending restart are dropped first, so two loops cannot run
        // at once.
        if (animator != null) stopAnimator();
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRArc((float) animation.getAnimatedValue());
            }
        });
        // The period is kept so that runnable and onAttachedToWindow reuse it.
        runTime = time;
        animator.start();
        // After one period the runnable calls start again, which restarts the sweep from its start
        // value, giving a loop 135 to 495, 135 to 495, and so on.
        postDelayed(runnable, runTime);
    }

    public void stopAnimator() {
        if (animator == null) return;
        removeCallbacks(runnable);
        animator.cancel();
        // Setting the animator to null also makes a runnable that is already queued do nothing.
        animator = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled animator reports not started, so after reattaching the sweep restarts from
        // its start angle.
        if (animator != null && !animator.isStarted()) {
            animator.start();
            postDelayed(runnable, runTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator object is kept here, unlike in stopAnimator, so that reattaching can resume
        // the loop.
        if (animator != null) {
            removeCallbacks(runnable);
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run schedules the next one until stopAnimator nulls the animator.
            if (animator != null) {
                animator.start();
                postDelayed(this, runTime);
            }
        }
    };
}
