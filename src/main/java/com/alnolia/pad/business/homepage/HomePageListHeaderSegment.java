/*
 * A list section header that inflates its own layout and shows a title; setupUI sets only the
 * title and leaves the score view as the layout defines it.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;

public class HomePageListHeaderSegment extends RelativeLayout {
    TextView titleView;
    TextView scoreView;

    public HomePageListHeaderSegment(Context context) {
        super(context);
        // Inflating with this as the root adds the layout's views as children of this view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.homepage_list_header_segment, this);
        titleView = (TextView) rootView.findViewById(R.id.homepage_list_head_getment_title);
        scoreView = (TextView) rootView.findViewById(R.id.homepage_list_head_getment_score);
    }

    public void setupUI(String title) {
        titleView.setText(title);
    }
}
