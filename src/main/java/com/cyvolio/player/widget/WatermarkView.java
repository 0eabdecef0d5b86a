/*
 * Switches a watermark overlay between visible and gone, and skips the call when the view is
 * already in that state; the logo child is looked up once inflation finishes.
 */
package com.cyvolio.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.kankan.pad.R;

public class WatermarkView extends RelativeLayout {

    private ImageView logoView;

    public WatermarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkView(Context context) {
        super(context);
    }

    private void initViews() {
        // Finds the logo only when the view was inflated from a layout containing iv_watermark;
        // otherwise logoView stays null.
        logoView = (ImageView) findViewById(R.id.iv_watermark);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }
}
