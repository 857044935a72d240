/*
 * Lets the user drag the first child up or down and, on release far enough, asks the listener to
 * refresh or load more. onInterceptTouchEvent takes a move only in a direction the child's
 * Pullable checks allow. onTouchEvent then shifts the child by half the finger's travel and, on
 * release, either starts a request and stays put or springs back. While a request runs, touches
 * are ignored until refreshFinish resets the state.
 */
package com.garrivo.widgets.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a Pullable view. Pulling it down past a threshold where it allows that asks the listener
 * to refresh, pulling it up asks it to load more; the content follows the finger until
 * refreshFinish(0 done / 1 failed) is called.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private OnRefreshListener listener;
    /**
     * True from a release past the threshold until refreshFinish; touches are ignored while it
     * holds.
     */
    private boolean refreshing;
    private float downY;
    private float pulled;
    /**
     * 60 dp in pixels; with density 2 that is 120, so the finger must travel 240 pixels because
     * the drag is halved.
     */
    private final float threshold;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends a refresh or a load: the content goes back in place. */
    public void refreshFinish(int refreshResult) {
        refreshing = false;
        pulled = 0;
        View content = content();
        if (content != null) content.setTranslationY(0);
    }

    private Pullable pullable() {
        View content = content();
        return content instanceof Pullable ? (Pullable) content : null;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Pullable p = pullable();
        if (p == null || refreshing) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down is recorded here because a child that consumes it means onTouchEvent never
            // receives it.
            downY = ev.getY();
            pulled = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return dy > 0 && p.canPullDown() || dy < 0 && p.canPullUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pulled = (ev.getY() - downY) / 2;
                Pullable p = pullable();
                // A pull in a direction the child does not allow at that moment is set to zero, so
                // the content stays in place instead of moving past the list's end.
                if (p != null && (pulled > 0 && !p.canPullDown() || pulled < 0 && !p.canPullUp())) pulled = 0;
                content.setTranslationY(pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated as release, so a gesture taken away past the threshold still
                // starts a request.
                if (listener != null && Math.abs(pulled) >= threshold) {
                    refreshing = true;
                    if (pulled > 0) listener.onRefresh(this);
                    else listener.onLoadMore(this);
                } else {
                    refreshFinish(SUCCEED);
                }
                return true;
            default:
                return false;
        }
    }
}
