/*
 * Base activity for the app's pages. A subclass's onCreate calls initContent, which sets the
 * layout and then runs initViewProperty(null) and loadData in that order. Starting and finishing
 * activities play slide animations unless setAnimationDisabled(true) was called. A rightward swipe
 * acts as back unless setGestureDisabled(true) was called. Back goes first to the BaseFragment in
 * R.id.content_frame. lifecycleObservable is handed to each HttpRequest built by createBinder and
 * is notified in onDestroy.
 */
package com.alnolia.pad.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.support.network.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.kankan.pad.R;

import java.util.Observable;

public abstract class BaseActivity extends FragmentActivity implements PageInitializer {

	/**
	 * Shared by every HttpRequest this activity creates; notified once, from onDestroy.
	 */
	protected Observable lifecycleObservable = new Observable() {
		@Override
		public void notifyObservers() {
			// Observable tells its observers only once it is marked changed.
			setChanged();
			super.notifyObservers();
		}
	};

	private boolean animationDisabled = false;

	private boolean gestureDisabled = false;
	/**
	 * Position of the last ACTION_DOWN, compared against the ACTION_UP position to detect the back
	 * swipe.
	 */
	private int touchDownX = 0;
	private int touchDownY = 0;

	/**
	 * Calls super.onCreate itself, so a subclass calls this in place of super.onCreate; calling
	 * both would run onCreate twice. initViewProperty gets null because an activity has no single
	 * root view here.
	 */
	protected void initContent(Bundle bundle, int resId) {
		super.onCreate(bundle);
		try {
			// getActionBar returns null when the theme has no action bar; the exception from that
			// case is swallowed so setup continues.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}
		getWindow().setBackgroundDrawableResource(R.color.default_bg);
		setContentView(resId);
		initViewProperty(null);
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置方法禁用页面切换时的动画
	 */
	public void setAnimationDisabled(boolean animationDisabled) {
		this.animationDisabled = animationDisabled;
	}

	/**
	 * 设置方法禁用手势的返回事件
	 */
	public void setGestureDisabled(boolean gestureDisabled) {
		this.gestureDisabled = gestureDisabled;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (!animationDisabled) {
			overridePendingTransition(R.anim.right_in, R.anim.zoom_out);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if (!animationDisabled) {
			overridePendingTransition(R.anim.right_in, R.anim.zoom_out);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (!animationDisabled) {
			overridePendingTransition(R.anim.zoom_in, R.anim.right_out);
		}
	}

	/**
	 * Example: down at (50, 300) and up at (200, 380) gives dx = 150 > 100 and dy = 80 < 200, so
	 * back fires. In that case the UP event is not passed on to the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		if (gestureDisabled) {
			ret = super.dispatchTouchEvent(ev);
		} else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = (int) ev.getX();
				touchDownY = (int) ev.getY();
			}
			// 手势右滑表示返回，上下幅度相差200以内才算返回手势，超过200则不触发返回事件
			if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() - touchDownX > 100
					&& Math.abs(ev.getY() - touchDownY) < 200) {
				onBackPressed();
			} else {
				ret = super.dispatchTouchEvent(ev);
			}
		}
		return ret;
	};

	@Override
	public void onBackPressed() {
		// The fragment in R.id.content_frame, where replaceFragment puts it, gets the first chance
		// to consume back.
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// No fragment, or one whose handleBackPressed returns false, falls through to the default:
		// pop the fragment back stack, or finish.
		if (currentFragment == null || !((BaseFragment) currentFragment).handleBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The action bar's up button behaves exactly like the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Observers are told before super.onDestroy tears the activity down.
		lifecycleObservable.notifyObservers();
		super.onDestroy();
	}

	/**
	 * 创建http请求
	 */
	public HttpRequest createBinder(HttpRequest.RequestListener requestListener) {
		return new HttpRequest(requestListener, lifecycleObservable);
	}

	/**
	 * Replaces without addToBackStack, so back does not bring back the previous fragment.
	 */
	protected void replaceFragment(Class<? extends BaseFragment> cls, Bundle args) {
		Fragment content = Fragment.instantiate(this, cls.getName(), args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_frame, content);
		transaction.commit();
	}

	protected void showToast(String text) {
		ToastUtil.show(this, text);
	}
}
