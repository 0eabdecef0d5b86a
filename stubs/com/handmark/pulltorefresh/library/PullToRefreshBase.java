/*
 * Stand-in for the pull-to-refresh library (not served by any registry here): a small working
 * replacement written for this app from its callers; see README.md.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header above a scrolling view. Dragging down while the view shows its first row, or up while
 * it shows its last, past a threshold and letting go starts a refresh: the listener is told which
 * end was pulled, and the header says so until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final int threshold;
    private OnRefreshListener2<T> listener;
    private boolean enabled = true;
    private boolean refreshing;
    private float startY;
    private int pulling; // 1 down from the top, -1 up from the bottom, 0 none
    private CharSequence pullLabel = "";
    private CharSequence releaseLabel = "";
    private CharSequence refreshingLabel = "";

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    public void setLoadingDrawable(Drawable drawable) {
        header.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    private boolean atTop() {
        if (refreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) refreshableView;
            return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0
                    && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop()));
        }
        return refreshableView.getScrollY() == 0;
    }

    private boolean atBottom() {
        if (refreshableView instanceof AbsListView) {
            AbsListView list = (AbsListView) refreshableView;
            int last = list.getChildCount() - 1;
            return list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                    && (last < 0 || list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom()));
        }
        // Any view that is not an AbsListView never counts as at its bottom, so only list views
        // can be pulled up here; in the library, each view type's subclass decides whether it is
        // ready to pull from the end.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || refreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulling = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - startY;
            // Both ends can always be pulled here, whereas the library allows only the ends that
            // its Mode names, and by default only the start.
            if (dy > 0 && atTop()) {
                pulling = 1;
            } else if (dy < 0 && atBottom()) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled || refreshing || pulling == 0) {
            return false;
        }
        boolean far = Math.abs(ev.getY() - startY) >= threshold;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(VISIBLE);
                header.setText(far ? releaseLabel : pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
                int direction = pulling;
                pulling = 0;
                if (!far) {
                    header.setVisibility(GONE);
                    return true;
                }
                refreshing = true;
                // The one header sits above the view even when the bottom was pulled, where the
                // library shows a footer below it, and nothing scrolls or animates as the
                // library's loading layouts do.
                header.setVisibility(VISIBLE);
                header.setText(refreshingLabel);
                if (listener != null) {
                    if (direction > 0) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = 0;
                header.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
