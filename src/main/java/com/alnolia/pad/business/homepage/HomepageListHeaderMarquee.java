/*
 * A looping poster carousel with a row of position dots, used as the header of the home list.
 * setAdapter must be called once to supply the videos. It then creates one dot per video, starts
 * the endless cover flow far from position 0, and wires the selection, click and touch listeners.
 * Cover flow positions keep growing, so each lookup takes the position modulo the video count to
 * find both the video and its dot. Auto scroll uses a Timer whose background ticks go through a
 * Handler to advance the cover flow every 3 seconds; touching pauses it and releasing resumes it.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnolia.pad.business.homepage.po.VideoPo;
import com.alnolia.pad.support.widget.fancycoverflow.FancyCoverFlow;
import com.cyvolio.kankan.pad.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomepageListHeaderMarquee extends RelativeLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, FancyCoverFlow.OnCenterTapListener {
    FancyCoverFlow coverFlow;
    LinearLayout dotsGroup;

    /**
     * The same list the adapter holds; it is indexed by position modulo the video count.
     */
    private List<VideoPo> videos;

    private Timer timer;
    private Handler handler;

    private HomepageListHeaderMarqueeAdapter adapter;

    /**
     * Raw cover flow position of the centered item, not a video index.
     */
    private int mcurrentPosition;

    private int mpreviousPosition;

    public HomepageListHeaderMarquee(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.homepage_list_header_marquee, this);
        bindViews(rootView);
    }

    public HomepageListHeaderMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = LayoutInflater.from(context).inflate(R.layout.homepage_list_header_marquee, this);
        bindViews(rootView);
    }

    public HomepageListHeaderMarquee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.homepage_list_header_marquee, this);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        coverFlow = (FancyCoverFlow) rootView.findViewById(R.id.homepage_list_header_marquee_fcf);
        dotsGroup = (LinearLayout) rootView.findViewById(R.id.homepage_list_header_marquee_dotsGroup);
    }

    private void setupCarousel() {
        dotsGroup.removeAllViews();
        // add dots to the dots group
        for (int i = 0; i < videos.size(); i++) {
            // One dot is made per video, so a dot's index equals the video's index.
            View dot = LayoutInflater.from(getContext()).inflate(R.layout.homepage_list_marquee_dot, null);
            dotsGroup.addView(dot);
        }

        // margin between items
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.homepage_list_header_marquee_item_margin);
        // A negative spacing makes neighbouring covers overlap by the item margin.
        coverFlow.setSpacing(-1 * itemMargin);
        // start far into the endless list at a position where the first item
        // in the list is selected.
        mcurrentPosition = ((adapter.getVideoCount()) * 200);

        coverFlow.setSelection(mcurrentPosition);
        // Passing -1 skips resetting a previous dot on this first update.
        updateDots(-1, mcurrentPosition);

        // bind event
        coverFlow.setOnItemSelectedListener(HomepageListHeaderMarquee.this);
        coverFlow.setOnItemClickListener(HomepageListHeaderMarquee.this);

        adapter.notifyDataSetChanged();

        this.coverFlow.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger down stops the timer; a finger up or a cancelled touch starts a new
                // one.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 停止
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: // 继续
                    startAutoScroll();
                    break;
                }
                // Returning false lets the cover flow still handle the touch itself.
                return false;
            }
        });
    }

    public void updateDots(int previousPosition, int currentPosition) {
        Resources resources = getResources();
        if (previousPosition >= 0) {
            // Example: with 5 videos, positions 1003 and 1004 map to dots 3 and 4.
            ImageView previousDot = (ImageView) dotsGroup.getChildAt(previousPosition % adapter.getVideoCount());
            previousDot.setImageDrawable(resources.getDrawable(R.drawable.homepage_marquee_dot_unselected));
        }
        ImageView selectedDot = (ImageView) dotsGroup.getChildAt(currentPosition % adapter.getVideoCount());
        selectedDot.setImageDrawable(resources.getDrawable(R.drawable.homepage_marquee_dot_selected));
    }

    /**
     * sets up the adapter for the gallery
     */
    public void setAdapter(HomepageListHeaderMarqueeAdapter adapter) {
        this.adapter = adapter;
        this.videos = adapter.getVideos();
        coverFlow.setAdapter(adapter);
        coverFlow.setOnSingleTapUpHandler(this);
        setupCarousel();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Moves the highlight from the old dot to the new one.
        mpreviousPosition = mcurrentPosition;
        mcurrentPosition = position;
        updateDots(mpreviousPosition, mcurrentPosition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // open the video of the selected item
        if (mcurrentPosition == position) {
            openVideoAt(position % adapter.getVideoCount());
        }
    }

    private void openVideoAt(int index) {
        VideoPo video = videos.get(index);
        HomePageFragment.openVideo(video);
    }

    public void startAutoScroll() {
        // The Handler is created on the first call, bound to the calling thread's looper, so the
        // timer's messages are handled on that thread.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 0:
                        if (HomepageListHeaderMarquee.this.coverFlow.getVisibility() == View.VISIBLE)
                            HomepageListHeaderMarquee.this.coverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                        break;
                    }
                }
            };
        }
        // A running timer is kept, so repeated calls do not stack timers; the first tick comes
        // after 3000 ms, then one every 3000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message message = Message.obtain(handler, 0);
                    handler.sendMessage(message);
                }
            }, 3000, 3000);
        }
    }

    public void stopAutoScroll() {
        // A cancelled Timer cannot be rescheduled, so it is dropped and the next startAutoScroll
        // creates a new one; the handler is kept.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * called when the carousel is tapped
     */
    @Override
    public void onCenterTapped() {
        // Maps the raw centered position to a video index and opens that video.
        HomePageFragment.openVideo(videos.get(mcurrentPosition % adapter.getVideoCount()));
    }
}
