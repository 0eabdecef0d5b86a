/*
 * Pages through the topic list held by TopicDataManager, with one TopicFragment per topic in a
 * ViewPager. onCreate copies the list and reads the start page, initViewProperty attaches the
 * adapter, and loadData moves to the start page. Each fragment gets this activity as its
 * navigation listener, so onNext and onPrevious move the pager one page at a time.
 */
package com.alnolia.pad.business.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.business.topic.po.TopicListPo;
import com.alnolia.pad.business.topic.po.TopicPo;
import com.alnolia.pad.framework.BaseActivity;
import com.cyvolio.kankan.pad.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TopicActivity extends BaseActivity implements TopicNavigationListener {
    
    private ArrayList<TopicPo> topics;
    private int startPosition = 0;
    
    private TopicPagerAdapter pagerAdapter;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        topics = new ArrayList<TopicPo>();
        TopicListPo topicPo = TopicDataManager.getInstance().getTopicList();
        // An empty or missing list finishes the activity. topics then stays empty, so the adapter
        // reports 0 pages.
        if (topicPo != null && topicPo.data != null && topicPo.data.length > 0) {
            topics.clear();
            topics.addAll(Arrays.asList(topicPo.data));
        } else {
            finish();
        }
        // Takes the start page from the pos extra, or 0 when it is absent.
        startPosition = getIntent().getIntExtra("pos", 0); 
        super.initContent(savedInstanceState, R.layout.activity_topic);
        this.setGestureDisabled(true);
    }
    
    @Override
    public void initViewProperty(View parentView) {
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void loadData() {
        viewPager.setCurrentItem(startPosition);
    }
    
    final class TopicPagerAdapter extends FragmentStatePagerAdapter {
        
        private Context context;

        public TopicPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            TopicPo po = topics.get(position);
            Bundle args = new Bundle();
            // Each fragment gets its topic id and page index as arguments.
            args.putString("id", po.id);
            args.putInt("pos", position);
            TopicFragment fragment = (TopicFragment) TopicFragment.instantiate(
                    context, TopicFragment.class.getName(), args);
            fragment.setNavigationListener(TopicActivity.this);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments restored from saved state come back here without getItem being called, so
            // the listener is reattached for them as well.
            Object item = super.instantiateItem(container, position);
            if (item instanceof TopicFragment) {
                ((TopicFragment) item).setNavigationListener(TopicActivity.this);
            }
            return item;
        }

        @Override
        public int getCount() {
            return topics == null ? 0 : topics.size();
        }
    }
    
    @Override
    public void onNext() {
        int position = viewPager.getCurrentItem();
        // Stays on the last page, so with 5 topics, position 4 does not advance.
        if (position < topics.size()-1) {
            viewPager.setCurrentItem(++position, true);
        }
    }

    @Override
    public void onPrevious() {
        int position = viewPager.getCurrentItem();
        // Stays on the first page, so position 0 does not go back.
        if (position > 0) {
            viewPager.setCurrentItem(--position, true);
        }
    }

}
