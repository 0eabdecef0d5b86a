/*
 * Builds one filter row: a title label, a horizontally scrolling group of radio buttons, and a
 * right arrow that hints at more options off screen. Buttons go into the group through addView.
 * updateArrowVisibility sets the arrow's first state from the button count, and touches on the
 * scroll view then update it from the scroll position.
 */
package com.alnolia.pad.business.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;

/**
 * 筛选一行
 */
public class ChannelFilterLineView extends LinearLayout implements View.OnTouchListener {

	TextView titleView;
	
	HorizontalScrollView scrollView;
	
	RadioGroup radioGroup;

	ImageView arrowRight;

	/**
	 * Width of one filter button in pixels, read from a dimension and truncated to int; onTouch
	 * uses half of it as a margin.
	 */
	private int itemWidth;
	


	public ChannelFilterLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ChannelFilterLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ChannelFilterLineView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context context) {
		View view = inflate(context,
				R.layout.channel_pop_item, this);
		titleView = (TextView) view.findViewById(R.id.filter_title);
		scrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
		radioGroup = (RadioGroup) view.findViewById(R.id.nav_ll);
		arrowRight = (ImageView) view.findViewById(R.id.arrow_right);
		itemWidth=(int) context.getResources().getDimension(R.dimen.channel_fragment_filter_radio_btn_width);
		//添加滚动监听
		scrollView.setOnTouchListener(this);
	}
	
	public void setTitle(String title) {
		// A colon is appended, so "Year" shows as "Year:".
		titleView.setText(title + ":");
	}
	
	@Override
	public void addView(View child) {
		radioGroup.addView(child);
	}

	public void updateArrowVisibility() { 				
		//大于显示整个屏幕的数量
		if(radioGroup.getChildCount()>11){
			//初始显示箭头
			arrowRight.setVisibility(View.VISIBLE);
		}else{
			//不用显示右箭头
			arrowRight.setVisibility(View.INVISIBLE);
		}

	}



	//监听touch 事件 判断是否显示箭头
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	       switch (event.getAction()) {  		
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_MOVE:
	        	//当最右边的按钮到达(这里半个按钮是为了防止radimgroup中的身后view的测量宽度比scrollview还要大，
	        	//导致往后滑动scrollview的时候向右箭头无法消失问题)
	        	if(radioGroup.getMeasuredWidth()<=(v.getScrollX()+v.getWidth()+itemWidth/2))
	        	{
	        		arrowRight.setVisibility(View.INVISIBLE);
	        		break;
	        	}
	        	arrowRight.setVisibility(View.VISIBLE);
	        	break;
	       } 
		// Returning false leaves the event to the scroll view, so it still scrolls.
		return false;
	}	

}
