/*
 * Shows the page given by the "html_url" argument in a WebView, with a CommonEmptyView shown over
 * it for loading and failure states. loadPage clears loadFailed, hides the WebView and shows
 * loading. onReceivedError sets the flag. When the page finishes, or progress reaches 100, the
 * WebView is shown, or the notice is shown if the flag is set. Back steps through the WebView
 * history first, and the refresh button calls loadPage again.
 */
package com.alnolia.pad.framework;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnolia.logging.DebugLog;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

public class BaseWebFragment extends BaseFragment {

	protected CommonEmptyView emptyView;

	protected WebView webView;

	/**
	 * Set by onReceivedError and cleared only in loadPage, so after an error, later navigations
	 * also end on the notice until refresh.
	 */
	protected boolean loadFailed = false;

	public String htmlUrl = "";

	public String title = "";

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (webView != null) {
				DebugLog.debug("onPageFinished");
				if (loadFailed) {
					webView.setVisibility(View.GONE);
					emptyView.reset();
					emptyView.showNotice();
				} else {
					webView.setVisibility(View.VISIBLE);
					emptyView.hide();
				}
			}
		};

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (webView != null) {
				loadFailed = true;
				webView.setVisibility(View.GONE);
				emptyView.reset();
				emptyView.showNotice();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens in this WebView, which adds it to the history used by
			// handleBackPressed.
			view.loadUrl(url);
			return true;
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			DebugLog.debug("newProgress=" + newProgress);
			// Progress 100 is handled the same way as onPageFinished, so the final state is set by
			// whichever callback comes first.
			if (newProgress == 100) {
				if (loadFailed) {
					webView.setVisibility(View.GONE);
					emptyView.reset();
					emptyView.showNotice();
				} else {
					webView.setVisibility(View.VISIBLE);
					emptyView.hide();
				}
			} else {
				// Progress arrives many times per load; the check keeps the loading view from
				// being reset on each tick.
				if (!emptyView.isLoadingShown()) {
					emptyView.reset();
					emptyView.showLoading();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.createView(inflater, container, savedInstanceState, R.layout.base_web_fragment);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initViewProperty(View rootView) {
		webView = (WebView) rootView.findViewById(R.id.base_web_fragment_webview);
		emptyView = (CommonEmptyView) rootView.findViewById(R.id.base_web_fragment_empty_view);
		// Horizontal swipes go to the page instead of triggering BaseActivity's swipe-back.
		setGestureDisabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);

		emptyView.setRefreshBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPage();
			}
		});
	}

	@Override
	public void loadData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getString gives null for a missing key; loadPage treats null and empty the same way,
			// by showing the notice.
			htmlUrl = bundle.getString("html_url");
			title = bundle.getString("fragment_title");
		}
		loadPage();
	}

	protected void loadPage() {
		loadFailed = false;
		if (!TextUtils.isEmpty(title)) {
			setPageTitle(title);
		}
		if (TextUtils.isEmpty(htmlUrl)) {
			webView.setVisibility(View.GONE);
			emptyView.reset();
			emptyView.showNotice();
			DebugLog.debug("html地址为空");
		} else {
			// The WebView stays hidden until the page finishes or progress reaches 100.
			webView.setVisibility(View.GONE);
			webView.loadUrl(htmlUrl);
			emptyView.reset();
			emptyView.showLoading();
		}
	}

	@Override
	public boolean handleBackPressed() {
		boolean handled = false;
		// Returns true only when there is web history to go back to; otherwise BaseActivity does
		// the default back.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.handleBackPressed();
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause and WebView.onResume exist from API 11 onward.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 11) {
			webView.onResume();
		}
	}
}
