/*
 * A horizontal row of video tiles in the home page list that reuses its child tiles by index when
 * it is rebound. setupUI updates the HomePageListLineItem children it already has, adds tiles
 * where none exists, and removes leftover tiles past the list's size. This lets the same row be
 * rebound with a shorter or a longer list.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnolia.pad.business.homepage.po.VideoPo;
import com.cyvolio.kankan.pad.R;

import java.util.List;

public class HomePageListLine extends LinearLayout {
    LinearLayout group;

    public HomePageListLine(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.homepage_list_line, this);
        this.group = (LinearLayout) rootView.findViewById(R.id.homepage_list_line_group);
    }

    /**
     * Children beyond videos.size() are removed. Each new item gets an equal
     * weight of 1.
     */
    public void setupUI(List<VideoPo> videos) {
        // The child count is read once, before the loop adds any views.
        int groupChildCount = group.getChildCount();
        for (int i = 0; i < videos.size(); i++) {
            // A tile is appended when the group started empty or the starting count is below i;
            // otherwise the child at i is reused, or appended when getChildAt gives null. Example:
            // with 2 children at the start and 4 videos, i=2 gets null from getChildAt and
            // appends, and i=3 appends directly.
            if (groupChildCount == 0 || groupChildCount < i) {
                // no child
                HomePageListLineItem item = new HomePageListLineItem(getContext());
                item.setupUI(videos.get(i));
                // A weight of 1 splits the row's spare width equally among the tiles.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                item.setLayoutParams(params);
                group.addView(item);
            } else {
                // have a child
                HomePageListLineItem item = (HomePageListLineItem) group.getChildAt(i);
                if (item == null) {
                    item = new HomePageListLineItem(getContext());
                    item.setupUI(videos.get(i));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    item.setLayoutParams(params);
                    group.addView(item);
                } else {
                    item.setupUI(videos.get(i));
                }
            }
        }
        // Example: 4 children and 3 videos removes one view, starting at index 3.
        if (group.getChildCount() > videos.size()) {
            group.removeViews(videos.size(), group.getChildCount() - videos.size());
        }
    }
}
