/*
 * Simple list section header that inflates its layout into itself and shows caller-supplied text
 * through setHeaderText, which passes the string straight to the text view.
 */
package com.alnolia.pad.business.download.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;

public class HeaderView extends LinearLayout {
	TextView headerTextView;

	public HeaderView(Context context) {
		super(context);
		View view = inflate(context, R.layout.view_download_list_header, this);
		headerTextView = (TextView) view.findViewById(R.id.tv_header);
	}

	// 使用者需要保证正确性
	public void setHeaderText(String naeme) {
		headerTextView.setText(naeme);
	}
}
