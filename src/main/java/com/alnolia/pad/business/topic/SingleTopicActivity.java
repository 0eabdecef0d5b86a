/*
 * Hosts one TopicFragment for a single topic. It is opened through launch, which passes the topic
 * id and a single flag as intent extras.
 */
package com.alnolia.pad.business.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolia.pad.framework.BaseActivity;
import com.cyvolio.kankan.pad.R;

/**
 * 专辑 
 */
public class SingleTopicActivity extends BaseActivity {
    
    public static void launch(Context context, String id) {
        Intent intent = new Intent(context, SingleTopicActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("single", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initContent(savedInstanceState, R.layout.content_frame);
        this.setGestureDisabled(true);
    }
    
    @Override
    public void initViewProperty(View parentView) {
        // The intent extras go straight to the fragment as its arguments. Unlike in TopicActivity,
        // no navigation listener is set.
        replaceFragment(TopicFragment.class, getIntent().getExtras());
    }

    @Override
    public void loadData() {
    }

}
