/*
 * Shows a screen of team titles and member thumbnails: initViewProperty looks up the views from
 * two id tables and wires their click handlers, and loadData then fills them from the
 * DevelopMemberData singleton. Clicking thumbnail i opens DevelopMemberDetailActivity with i under
 * the extra "pos", so thumbnail order has to match member list order.
 */
package com.alnolia.pad.business.developmmbr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.framework.BaseActivity;
import com.cyvolio.kankan.pad.R;

public class DevelopMemberActivity extends BaseActivity {

    TextView[] spaceViews;
    ImageView[] memberPhotos;
    
    /**
     * Ten space labels, matched by index to the entries of DevelopMemberData's titles array.
     */
    int[] spaceIds = {
    		R.id.develop_member_space_1,
    		R.id.develop_member_space_2,
    		R.id.develop_member_space_3,
    		R.id.develop_member_space_4,
    		R.id.develop_member_space_5,
    		R.id.develop_member_space_6,
    		R.id.develop_member_space_7,
    		R.id.develop_member_space_8,
    		R.id.develop_member_space_9,
    		R.id.develop_member_space_10,
    };
    
    /**
     * Seventeen thumbnails; thumbnail i reads getThumbRes(i), so the member list needs at least
     * this many entries.
     */
    int[] memberIds = {    		
    		R.id.develop_member_1,
    		R.id.develop_member_2,
    		R.id.develop_member_3,
    		R.id.develop_member_4,
    		R.id.develop_member_5,
    		R.id.develop_member_6,
    		R.id.develop_member_7,
    		R.id.develop_member_8,
    		R.id.develop_member_9,
    		R.id.develop_member_10,
    		R.id.develop_member_11,
    		R.id.develop_member_12,
    		R.id.develop_member_13,
    		R.id.develop_member_14,
    		R.id.develop_member_15,
    		R.id.develop_member_16,
    		R.id.develop_member_17};

    

    public void closeActivity() {
        this.finish();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initContent(savedInstanceState, R.layout.activity_develop_member);
        this.setGestureDisabled(true);	
    }

    @Override
    public void initViewProperty(View container) {
    	spaceViews=new TextView[spaceIds.length];
    	memberPhotos=new ImageView[memberIds.length];
    	
    	for(int i=0;i<spaceIds.length;i++){
    		spaceViews[i]=(TextView)findViewById(spaceIds[i]);
    	}
    	for(int i=0;i<memberIds.length;i++){
    		memberPhotos[i]=(ImageView)findViewById(memberIds[i]);
    	}

    	for(int i=0;i<memberPhotos.length;i++){
    		// Copied into a final local so each anonymous listener keeps its own index instead of
    		// reading the loop variable.
    		final int position = i;
    		memberPhotos[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DevelopMemberActivity.this, DevelopMemberDetailActivity.class);
					intent.putExtra("pos", position);
					startActivity(intent);
				}
			});
    	}
    	
        // The action bar back button only finishes this activity.
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				closeActivity();
			}
		});
    }

    @Override
    public void loadData() {
    	DevelopMemberData data=DevelopMemberData.getInstance();

    	// Both loops run over the view arrays' lengths, so the data arrays must be at least as
    	// long as them.
    	for(int i=0;i<spaceViews.length;i++){
    		spaceViews[i].setText(data.getTitle(i));
    	}
    	
    	for(int i=0;i<memberPhotos.length;i++){
    		memberPhotos[i].setImageResource((data.getThumbRes(i)));
    	}
    }
    
}
