/*
 * Builds a row of radio-button tabs in its constructor from XML attributes: the tab count,
 * backgrounds by position, ';'-separated labels, optional size and padding, and an initially
 * checked index. addTabs inflates one button per tab, picks its background by position and its
 * label through getTabText; the constructor then checks the chosen button. As a RadioGroup, it
 * keeps at most one tab checked.
 */
package com.alnolia.pad.support.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvolio.kankan.pad.R;

public class TabHeader extends RadioGroup {
	
	int tabCount;
	String[] tabTexts;
	int leftBackground;
	int middleBackground;
	int rightBackground;
	float tabWidth;
	float tabHeight;
	float tabPadding;
	int selectedIndex;
	
	public TabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources.Theme superTheme = context.getTheme();
		// Values are read by their position in the TabHeader styleable; the TypedArray is recycled
		// in finally even if reading or inflation throws.
		TypedArray ta = superTheme.obtainStyledAttributes(
			attrs,
			R.styleable.TabHeader,
		        0, 0);
		
		try {
			tabCount = ta.getInt(0, 0);
			leftBackground = ta.getResourceId(1, 0);
			middleBackground = ta.getResourceId(2, 0);
			rightBackground = ta.getResourceId(3, 0);
			selectedIndex = ta.getInt(8, 0);
			String txt = ta.getString(4);
			if (!TextUtils.isEmpty(txt)) {
				// For example "A;B;C" gives three labels; a missing string leaves tabTexts null.
				tabTexts = txt.split(";");
			}
			tabWidth = ta.getDimension(5, 0);
			tabHeight = ta.getDimension(6, 0);
			tabPadding = ta.getDimension(7, 0);
			addTabs(context);
			// The index is applied only when it falls inside the tabs that were built; otherwise
			// no tab starts checked.
			if (tabCount > 0 && selectedIndex >= 0 && selectedIndex < tabCount) {
				RadioButton button = (RadioButton) this.getChildAt(selectedIndex);
				button.setChecked(true);
			}
		} finally {
			ta.recycle();
		}
		
	}
	
	private void addTabs(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < tabCount; i++) {
			RadioButton button = (RadioButton) inflater.inflate(R.layout.tab_header_radiobutton, null);
			String str = getTabText(i);
			if (!TextUtils.isEmpty(str)) {
				button.setText(str);
			} else {
				button.setText("DEFAULT");
			}
			// A single tab takes the middle background; otherwise the first tab gets left, the
			// last gets right and the rest get middle. A resource id of zero means the attribute
			// was absent, and the bundled drawable is used instead.
			if (i == 0) {
				if (tabCount == 1) {
					button.setBackgroundResource(middleBackground != 0 ? middleBackground : R.drawable.tabheader_middle_bg);
				} else {
					button.setBackgroundResource(leftBackground != 0 ? leftBackground : R.drawable.tabheader_left_bg);
				}
			} else if (i == tabCount - 1) {
				button.setBackgroundResource(rightBackground != 0 ? rightBackground : R.drawable.tabheader_right_bg);
			} else {
				button.setBackgroundResource(middleBackground != 0 ? middleBackground : R.drawable.tabheader_middle_bg);
			}
			if (tabPadding != 0) {
				// The padding value is halved and applied on all four sides, so 20 px gives 10 px
				// each; all dimensions are truncated to whole pixels.
				int padding = ((int)tabPadding)/2;
				button.setPadding(padding, padding, padding, padding);
			}
			if (tabWidth != 0) {
				button.setWidth((int)tabWidth);
			}
			if (tabHeight != 0) {
				button.setHeight((int)tabHeight);
			}
			addView(button, i);
		}
	}
	
	
	/**
	 * Returns an empty string when no label exists for the position, for example position 2 with
	 * labels "A;B"; addTabs then shows DEFAULT.
	 */
	private String getTabText(int position) {
		String result = "";
		if (tabTexts != null && tabTexts.length > position) {
			result = tabTexts[position];
		}
		
		return result;
	}
}
