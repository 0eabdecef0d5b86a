/*
 * Shows one team member's photo, name and optional details. initViewProperty looks up the views
 * and wires the close button. loadData then reads the index passed as the "pos" extra and fills
 * the views from DevelopMemberData.
 */
package com.alnolia.pad.business.developmmbr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.framework.BaseActivity;
import com.cyvolio.kankan.pad.R;

public class DevelopMemberDetailActivity extends BaseActivity {

	ImageView photoView;
	TextView nameView;
	TextView positionView;
	TextView markView;
	TextView watchwordsView;
	TextView blogView;

    void closeActivity() {
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initContent(savedInstanceState, R.layout.activity_develop_member_detail);
        this.setGestureDisabled(true);
    }

    @Override
    public void initViewProperty(View container) {
    	
    	photoView=(ImageView)findViewById(R.id.develop_member_detail_photo);
    	nameView=(TextView)findViewById(R.id.develop_member_detail_name);
    	positionView=(TextView)findViewById(R.id.develop_member_detail_position);
    	markView=(TextView)findViewById(R.id.develop_member_detail_mark);
    	watchwordsView=(TextView)findViewById(R.id.develop_member_detail_watchwords);
    	blogView=(TextView)findViewById(R.id.develop_member_detail_blog);
    	
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				closeActivity();
			}
		});
    }

    @Override
    public void loadData() {
    	// Without the extra, the default of -1 is returned, nothing is loaded and every view keeps
    	// its layout content.
    	int pos = getIntent().getIntExtra("pos", -1);
    	
		if(pos!=-1){			
			DevelopMemberData.MemberInfo info = DevelopMemberData.getInstance().getMember(pos);
			// Photo and name are set every time, unlike the four optional fields below.
			photoView.setImageResource(info.photoRes);
			nameView.setText(info.name);
			// All four optional fields follow one rule: non-empty text is shown after a fixed
			// label prefix, while empty or null text clears the view and hides it with GONE, so
			// the layout closes the gap.
			if(!TextUtils.isEmpty(info.mark))
				markView.setText("标签：" + info.mark);
			else
			{
				markView.setText("");
				markView.setVisibility(View.GONE);
			}
				
			if(!TextUtils.isEmpty(info.slogan))
				watchwordsView.setText("口号：" + info.slogan);
			else
			{
				watchwordsView.setText("");
				watchwordsView.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(info.position))
				positionView.setText("职位：" + info.position);
			else
			{
				positionView.setText("");
				positionView.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(info.blog))
				blogView.setText("博客："+ info.blog);
			else
			{
				blogView.setText("");
				blogView.setVisibility(View.GONE);
			}
		}
    }

}
