/*
 * Feeds the carousel an endless sequence of poster cards built from a short video list. getCount
 * reports Integer.MAX_VALUE and each position is reduced modulo the video count, so the list
 * repeats forever. Cards handed back for reuse are rebound rather than rebuilt. setVideos must run
 * before the adapter is used, because the count and every card read that list.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnolia.pad.business.homepage.po.VideoPo;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.support.widget.fancycoverflow.FancyCoverFlow;
import com.alnolia.pad.support.widget.fancycoverflow.FancyCoverFlowAdapter;
import com.cyvolio.kankan.pad.R;

import java.util.List;

public class HomepageListHeaderMarqueeAdapter extends FancyCoverFlowAdapter {
    private Context context;

    List<VideoPo> videos;

    public HomepageListHeaderMarqueeAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setVideos(List<VideoPo> videos) {
        this.videos = videos;
    }

    public List<VideoPo> getVideos() {
        return this.videos;
    }

    public int getVideoCount() {
        return videos.size();
    }

    @Override
    public int getCount() {
        // A near-endless count lets the cover flow scroll both ways from a start deep inside the
        // range.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are returned; callers take the video from getVideos at the position
        // modulo the count.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(int position, View cardView, ViewGroup parent) {

        // Example: with 5 videos, position 1003 shows video 3.
        int current = position % getVideoCount();

        ListHeaderMarqueeItem item;
        // A recycled card is rebound instead of inflating a new one.
        if (cardView != null) {
            item = (ListHeaderMarqueeItem) cardView;
        } else {
            item = new ListHeaderMarqueeItem(context);
        }

        // Each card is sized from dimension resources every time it is bound.
        FancyCoverFlow.LayoutParams layoutParams = new FancyCoverFlow.LayoutParams(
                item.getResources().getDimensionPixelSize(R.dimen.homepage_list_header_marquee_item_width),
                item.getResources().getDimensionPixelSize(R.dimen.homepage_list_header_marquee_item_height));
        item.setLayoutParams(layoutParams);
        item.setData(videos.get(current));

        return item;
    }

    public class ListHeaderMarqueeItem extends LinearLayout {
        ImageView poster;

        public ListHeaderMarqueeItem(Context context) {
            super(context);
            View rootView = LayoutInflater.from(context).inflate(R.layout.homepage_list_header_marquee_item, this);
            poster = (ImageView) rootView.findViewById(R.id.homepage_list_header_marquee_item_poster);
        }

        public void setData(VideoPo video) {
            ImageLoaderHolder.getImageLoader().displayImage(video.poster, poster);
        }
    }
}
