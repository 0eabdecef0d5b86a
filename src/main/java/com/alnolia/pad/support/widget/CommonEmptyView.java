/*
 * Placeholder a page shows while its content loads or when it has none. The view inflates its
 * layout into itself and switches between two children, the loading block and the notice block.
 * XML attributes set the first texts, image, refresh choice and which block shows first, and the
 * setters change them later.
 */
package com.alnolia.pad.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;

/**
 * 空页面: what a page shows in place of its content, either the loading indicator or the notice
 * (an image, a top and a bottom text, and a refresh button).
 */
public class CommonEmptyView extends LinearLayout {

    private View loadingView;
    private View noticeView;
    private ImageView imageView;
    private TextView topTextView;
    private TextView bottomTextView;
    private TextView refreshView;
    /**
     * Whether the refresh button belongs with the notice. It is kept apart from the button's own
     * visibility, which is also gone while loading, so showNotice can restore the button.
     */
    private boolean refreshButtonShown;

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_empty_view, this, true);
        loadingView = findViewById(R.id.common_empty_view_loading_pb_ll);
        noticeView = findViewById(R.id.common_empty_view_noticeview);
        imageView = (ImageView) findViewById(R.id.common_empty_view_imageview);
        topTextView = (TextView) findViewById(R.id.common_empty_view_top_tv);
        bottomTextView = (TextView) findViewById(R.id.common_empty_view_bottom_tv);
        refreshView = (TextView) findViewById(R.id.common_empty_view_refresh_tv);

        // Texts missing from the XML come back null and leave the views empty. recycle must follow
        // once the attributes are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonEmptyView);
        topTextView.setText(a.getString(R.styleable.CommonEmptyView_topText));
        bottomTextView.setText(a.getString(R.styleable.CommonEmptyView_bottomText));
        // Without this attribute the image keeps whatever the layout gives it.
        if (a.hasValue(R.styleable.CommonEmptyView_emptyNoticeBg)) {
            imageView.setImageDrawable(a.getDrawable(R.styleable.CommonEmptyView_emptyNoticeBg));
        }
        refreshButtonShown = a.getBoolean(R.styleable.CommonEmptyView_showRefreshBtn, false);
        boolean loading = a.getBoolean(R.styleable.CommonEmptyView_showProgressBar, false);
        a.recycle();
        // Picks the first block: loading when showProgressBar is set, otherwise the notice through
        // reset.
        if (loading) {
            showLoading();
        } else {
            reset();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The loading indicator in place of the notice. */
    public void showLoading() {
        noticeView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Hides only the loading block. The notice stays hidden until showNotice, so both blocks can
     * be gone at once.
     */
    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    public boolean isLoadingShown() {
        // True only when the whole view and its loading block are both visible. A hidden view
        // reports false even when its loading block is set visible.
        return getVisibility() == VISIBLE && loadingView.getVisibility() == VISIBLE;
    }

    /** The notice in place of the loading indicator. */
    public void showNotice() {
        loadingView.setVisibility(GONE);
        noticeView.setVisibility(VISIBLE);
        // Reapplies the remembered refresh choice each time the notice comes back.
        refreshView.setVisibility(refreshButtonShown ? VISIBLE : GONE);
    }

    public void hideNotice() {
        noticeView.setVisibility(GONE);
    }

    /** Back to the notice with its texts, as the layout made it. */
    public void reset() {
        // Makes the whole view visible and shows the notice. Texts and an image set since the
        // layout are kept, not restored.
        show();
        showNotice();
    }

    public void setNoticeImg(int resId) {
        imageView.setImageResource(resId);
    }

    public void setTopText(int resId) {
        topTextView.setText(resId);
    }

    public void setBottomText(int resId) {
        bottomTextView.setText(resId);
    }

    public void setBottomText(String text) {
        bottomTextView.setText(text);
    }

    public void setTopTextColor(int color) {
        topTextView.setTextColor(color);
    }

    public void setBottomTextColor(int color) {
        bottomTextView.setTextColor(color);
    }

    public void showRefreshButton() {
        refreshButtonShown = true;
        // The button appears now only if the notice is showing. Otherwise the flag lets showNotice
        // bring it back later.
        refreshView.setVisibility(noticeView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    public void hideRefreshButton() {
        refreshButtonShown = false;
        refreshView.setVisibility(GONE);
    }

    public void setRefreshBtnOnClickListener(View.OnClickListener listener) {
        refreshView.setOnClickListener(listener);
    }

    public void setSize(int width, int height) {
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        // When the view has no layout params yet, the size is not applied.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
