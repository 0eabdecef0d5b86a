/*
 * Puts a GridView inside the library's PullToRefreshBase, which supplies the pull gestures and the
 * loading header and footer. The methods here only reach the grid and pass labels and the drawable
 * to the library.
 */
package com.alnolia.pad.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A GridView that refreshes when pulled down at its top or up at its bottom.
 */
public class GridViewPullToRefresh extends PullToRefreshBase<GridView> {

    public GridViewPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attributes are not handed to the grid, so grid settings such as columns have to
        // be made in code through getGridView.
        return new GridView(context);
    }

    public GridView getGridView() {
        return getRefreshableView();
    }

    /**
     * The texts shown while pulling, once pulled far enough, and while refreshing.
     */
    public void setLabels(String pullLabel, String releaseLabel, String refreshingLabel) {
        setPullLabel(pullLabel);
        setReleaseLabel(releaseLabel);
        setRefreshingLabel(refreshingLabel);
    }

    public void setRefreshingDrawable(Drawable drawable) {
        setLoadingDrawable(drawable);
    }
}
