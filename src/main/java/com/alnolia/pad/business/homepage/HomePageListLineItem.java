/*
 * A single video tile showing a poster, title, score, an optional intro and a VIP mark. setupUI
 * fills it from a VideoPo and keeps that video, so a poster tap can open it through
 * HomePageFragment.openVideo. Tiles are reused, so each call resets every field, including whether
 * the intro and the mark are visible.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolia.pad.business.homepage.po.VideoPo;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.cyvolio.kankan.pad.R;

public class HomePageListLineItem extends LinearLayout {
    ImageView poster;
    TextView titleView;
    TextView scoreView;
    TextView introView;
    ImageView vipMark;

    /**
     * The video bound last; it is read when the poster is tapped.
     */
    private VideoPo video;

    public HomePageListLineItem(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.homepage_list_line_item, this);
        poster = (ImageView) rootView.findViewById(R.id.homepage_list_line_item_poster);
        titleView = (TextView) rootView.findViewById(R.id.homepage_list_line_item_title);
        scoreView = (TextView) rootView.findViewById(R.id.homepage_list_line_item_score);
        introView = (TextView) rootView.findViewById(R.id.homepage_list_line_item_intro);
        vipMark = (ImageView) rootView.findViewById(R.id.homepage_list_line_item_vip_mark);
        poster.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPosterClick(v);
            }
        });
    }

    public void setupUI(VideoPo video) {
        this.video = video;
        ImageLoaderHolder.getImageLoader().displayImage(video.poster, poster);
        titleView.setText(video.title);
        scoreView.setText(video.score);
        // An empty or null intro hides its line entirely instead of leaving it blank.
        if (TextUtils.isEmpty(video.intro)) {
            introView.setVisibility(View.GONE);
        } else {
            introView.setText(video.intro);
            introView.setVisibility(View.VISIBLE);
        }
        // vip 标志
        if (video.payType.equals("1")) {
            vipMark.setVisibility(View.VISIBLE);
        } else {
            vipMark.setVisibility(View.GONE);
        }
    }

    public void onPosterClick(View v) {
        HomePageFragment.openVideo(video);
    }
}
