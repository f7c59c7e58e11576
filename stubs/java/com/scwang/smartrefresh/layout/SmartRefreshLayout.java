// Stand-in for SmartRefreshLayout 1.0.x (not served by the registries): a FrameLayout holding the
// content view from XML. A downward drag while the content is at its top starts a refresh, an
// upward drag while it is at its bottom starts a load more (when enabled); finish* ends the state.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int DRAG_NONE = 0, DRAG_DOWN = 1, DRAG_UP = -1;

    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private int mDrag = DRAG_NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = Math.round(60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    /** Enters the refreshing state now and calls the refresh listener from the view's handler. */
    @Override
    public boolean autoRefresh() {
        if (mRefreshing || mLoading) return false;
        mRefreshing = true;
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshing && mRefreshListener != null) mRefreshListener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    /** Leaves the refreshing state after {@code delayed} ms. */
    @Override
    public SmartRefreshLayout finishRefresh(int delayed, boolean success) {
        finishLater(delayed, true);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(0, true);
    }

    @Override
    public SmartRefreshLayout finishLoadmore(int delayed) {
        return finishLoadmore(delayed, true);
    }

    /** Leaves the loading state after {@code delayed} ms. */
    @Override
    public SmartRefreshLayout finishLoadmore(int delayed, boolean success) {
        finishLater(delayed, false);
        return this;
    }

    /**
     * What an upward drag released past the threshold at the bottom of the content does: enters the
     * loading state and calls the load-more listener. Returns false (and does nothing) when load more
     * is disabled or a refresh or load more is already running. Public so a test can stand in for
     * the finger.
     */
    public boolean triggerLoadmore() {
        if (!mEnableLoadmore || mRefreshing || mLoading) return false;
        mLoading = true;
        if (mLoadmoreListener != null) mLoadmoreListener.onLoadmore(this);
        return true;
    }

    private void triggerRefresh() {
        if (mRefreshing || mLoading) return;
        mRefreshing = true;
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void finishLater(int delayed, final boolean refresh) {
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (refresh) mRefreshing = false; else mLoading = false;
            }
        };
        if (delayed > 0) handler().postDelayed(end, delayed); else end.run();
    }

    private Handler handler() {
        Handler h = getHandler();
        return h != null ? h : new Handler(Looper.getMainLooper());
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Which drag a move of {@code dy} from the down point may start, given the content's scroll. */
    private int dragFor(float dy) {
        if (mRefreshing || mLoading) return DRAG_NONE;
        View c = content();
        if (dy > mTouchSlop && (c == null || !c.canScrollVertically(-1))) return DRAG_DOWN;
        if (dy < -mTouchSlop && mEnableLoadmore && (c == null || !c.canScrollVertically(1))) return DRAG_UP;
        return DRAG_NONE;
    }

    /**
     * Watches every touch before the children do (a scrolling child cannot opt out of it): once a move
     * starts a drag, the children get a cancel and the rest of the gesture drags the content; the
     * release past the threshold refreshes or loads more.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDrag = DRAG_NONE;
        } else if (action == MotionEvent.ACTION_MOVE && mDrag == DRAG_NONE) {
            mDrag = dragFor(ev.getY() - mDownY);
            if (mDrag != DRAG_NONE) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (mDrag == DRAG_NONE) {
            boolean handled = super.dispatchTouchEvent(ev);
            // Keep receiving the gesture even when no child takes the down event.
            return handled || action == MotionEvent.ACTION_DOWN;
        }
        float dy = ev.getY() - mDownY;
        View c = content();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (c != null) c.setTranslationY((mDrag == DRAG_DOWN ? Math.max(0, dy) : Math.min(0, dy)) / 2);
                break;
            case MotionEvent.ACTION_UP:
                int drag = mDrag;
                release();
                if (drag == DRAG_DOWN && dy >= mTriggerDistance) triggerRefresh();
                else if (drag == DRAG_UP && -dy >= mTriggerDistance) triggerLoadmore();
                break;
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    private void release() {
        mDrag = DRAG_NONE;
        View c = content();
        if (c != null) c.setTranslationY(0);
    }
}
