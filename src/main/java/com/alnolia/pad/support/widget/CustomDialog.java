/*
 * Shows a themed dialog whose title, message, up to three buttons and an optional custom view are
 * first stored in fields and only pushed onto an inflated layout in onCreate. The nested Builder
 * creates one instance up front and forwards each call to the dialog's setters, so create returns
 * that same object. onCreate inflates the layout, binds the views and runs updateViews once; since
 * Dialog calls onCreate on the first show, values set after that are not drawn. Every button click
 * goes through onClick, which calls the matching listener and then dismisses.
 */
package com.alnolia.pad.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

	/**
	 * These public view fields stay null until onCreate has run bindViews.
	 */
	public TextView titleTextView;
	public TextView messageTextView;
	public FrameLayout contentLayout;
	public View contentScrollView;
	public Button okButton;
	public Button cancelButton;
	public Button middleButton;
	
	private View rootView;
	private CharSequence titleText;
	private CharSequence messageText;
	private CharSequence okText;
	private CharSequence cancelText;
	private CharSequence middleText;
	private View contentView;
	private View dividerLine;
	
	private OnClickListener okListener;
	private OnClickListener cancelListener;
	private OnClickListener middleListener;
	/**
	 * Both gravities are applied only in updateViews, so they must be set before the dialog is
	 * first shown.
	 */
	private int messageGravity = Gravity.CENTER;
	private int titleGravity = Gravity.CENTER;

	/**
	 * Runs after any user listener in onClick, so every button press ends by dismissing the
	 * dialog, whatever the listener did.
	 */
	private OnClickListener defaultListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	public static class Builder {
		private Context context;
		private CustomDialog dialog;
		
		public Builder(Context context) {
			this.context = context;
			// The dialog exists from the moment the builder is constructed; each setter below
			// changes it directly, and calling create twice returns the same dialog.
			dialog = new CustomDialog(this.context);
		}
		
		public Builder setTitle3(CharSequence title) {
			dialog.setTitle(title);
			return this;
		}
		
		public Builder setMessage(CharSequence message) {
			dialog.setMessage(message);
			
			return this;
		}
		
		public Builder setOkButton(CharSequence text, OnClickListener listener) {
			dialog.setOkText(text);
			dialog.setOkListener(listener);
			return this;
		}
		
		public Builder setCancelButton(CharSequence text, OnClickListener listener) {
			dialog.setCancelText(text);
			dialog.setCancelListener(listener);
			return this;
		}
		public Builder setContentView2(View view) {
			dialog.setCustomContent(view);
			return this;
		}
		public Builder setCancelable(boolean cancelable) {
			dialog.setCancelable(cancelable);
			return this;
		}
		
		public CustomDialog create() {
			return dialog;
		}
	}
	
	public CustomDialog(Context context) {
		this(context, 0);
	}
	
	public CustomDialog(Context context, int dialogStyle) {
		super(context, R.style.common_dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		rootView = getLayoutInflater().inflate(R.layout.common_dialog_layout, null);
		setContentView(rootView);
		// bindViews must come before updateViews, because updateViews dereferences the bound views
		// and would throw a NullPointerException on the null fields.
		bindViews(rootView);
		updateViews();
	}

	private void bindViews(View rootView) {
		titleTextView = (TextView) rootView.findViewById(R.id.common_dialog_title_tv);
		messageTextView = (TextView) rootView.findViewById(R.id.common_dialog_message_tv);
		contentScrollView = rootView.findViewById(R.id.common_dialog_content_scrollview);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.common_dialog_content_flayout);
		dividerLine = rootView.findViewById(R.id.common_dialog_line);
		okButton = (Button) rootView.findViewById(R.id.common_dialog_btn_ok);
		cancelButton = (Button) rootView.findViewById(R.id.common_dialog_btn_cancel);
		middleButton = (Button) rootView.findViewById(R.id.common_dialog_btn_middle);
		// All three buttons share this dialog as their click handler; onClick tells them apart by
		// view id.
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
	}

	private void updateViews() {
		titleTextView.setGravity(titleGravity);
		// TextUtils.isEmpty treats null and zero length alike, so an unset title hides both the
		// title and its divider line.
		if (TextUtils.isEmpty(titleText)) {
			titleTextView.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
		} else {
			dividerLine.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(titleText);
		}
		messageTextView.setGravity(messageGravity);
		// An empty message hides the scroll view and the content frame as well as the text.
		if (TextUtils.isEmpty(messageText)) {
			messageTextView.setVisibility(View.GONE);
			contentScrollView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
		} else {
			messageTextView.setVisibility(View.VISIBLE);
			messageTextView.setText(messageText);
			contentScrollView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
		}
		
		// Each button is shown only when its text is non-empty; a listener on its own does not
		// make the button visible.
		if (TextUtils.isEmpty(okText)) {
			okButton.setVisibility(View.GONE);
		} else {
			okButton.setVisibility(View.VISIBLE);
			okButton.setText(okText);
		}
		
		if (TextUtils.isEmpty(cancelText)) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(cancelText);
		}
		
		if (TextUtils.isEmpty(middleText)) {
			middleButton.setVisibility(View.GONE);
		} else {
			middleButton.setVisibility(View.VISIBLE);
			middleButton.setText(middleText);
		}
		
		// This runs after the message branch, so a custom view re-shows the content frame even
		// when the message is empty, while the scroll view stays hidden; earlier children of the
		// frame are removed first.
		if (contentView != null) {
			contentLayout.removeAllViews();
			contentLayout.addView(contentView);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_dialog_btn_ok:
			if (okListener != null) {
				// The listener receives this dialog and BUTTON_POSITIVE; the middle button passes
				// -3 and cancel passes BUTTON_NEGATIVE.
				okListener.onClick(this, BUTTON_POSITIVE);
			}
			defaultListener.onClick(this, BUTTON_POSITIVE);
			break;
		case R.id.common_dialog_btn_middle:
			if (middleListener != null) {
				middleListener.onClick(this, -3);
			}
			defaultListener.onClick(this, -3);
			break;
		case R.id.common_dialog_btn_cancel:
			if (cancelListener != null) {
				cancelListener.onClick(this, BUTTON_NEGATIVE);
			}
			defaultListener.onClick(this, BUTTON_NEGATIVE);
			break;
		}
	}
	
	/**
	 * Only stores the text for updateViews and does not call Dialog.setTitle, so the window title
	 * is not set.
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.titleText = title;
	}
	
	public void setMessage(CharSequence message) {
		this.messageText = message;
	}
	
	public void setOkText(CharSequence ok) {
		this.okText = ok;
	}
	
	public void setCancelText(CharSequence cancel) {
		this.cancelText = cancel;
	}
	
	public void setCustomContent(View view) {
		this.contentView = view;
	}
	
	public void setOkListener(OnClickListener listener) {
		this.okListener = listener;
	}

	public void setCancelListener(OnClickListener listener) {
		this.cancelListener = listener;
	}
	public void setMessageGravity(int messageGravity) {
		this.messageGravity = messageGravity;
	}
	public void setTitleGravity(int titleGravity) {
		this.titleGravity = titleGravity;
	}
}
