// Stand-in for mcxtzhang SwipeMenuLayout (swipemenulib; not served by the registries): a row whose
// first child is the content and whose other children form a menu laid out to its right, revealed
// by a left swipe and hidden again by a right swipe or smoothClose().
package com.mcxtzhang.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeMenuLayout extends ViewGroup {
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownScrollX;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Custom XML attributes are ignored in this stub, unlike the library, which reads its
     * swipe-enable, iOS-style and left-swipe settings from attrs.
     */
    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Slides the menu out of sight. */
    public void smoothClose() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) mAnimator.cancel();
        if (getScrollX() == x) return;
        mAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                scrollTo((Integer) a.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    private int menuWidth() {
        int w = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() != GONE) w += c.getMeasuredWidth();
        }
        return w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int w = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int h = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        if (content.getMeasuredWidth() != w || content.getMeasuredHeight() != h) {
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        for (int i = 1; i < getChildCount(); i++) {
            View m = getChildAt(i);
            if (m.getVisibility() == GONE) continue;
            int mw = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0, m.getLayoutParams().width);
            m.measure(mw, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            c.layout(left, 0, left + c.getMeasuredWidth(), c.getMeasuredHeight());
            left += c.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // A touch on this row leaves any other row's open menu open in this stub, unlike the
            // library, which closes the previously opened menu so that at most one is open at a
            // time.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScrollX = getScrollX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content while the menu is open closes the menu instead of clicking.
                if (!mDragging && getScrollX() > 0 && ev.getX() + getScrollX() < getChildAt(0).getRight()) {
                    smoothClose();
                    return true;
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = Math.round(mDownScrollX - (ev.getX() - mDownX));
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Release settles by position only, so with a 200 px menu a scroll of 120 opens it
                // fully and 90 closes it; the library also weighs the fling velocity.
                smoothScrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
