/*
 * Base fragment that builds its view from a layout resource, given either through createView or
 * through getLayoutId. After inflating, it runs initViewProperty(view) and then loadData, while
 * the view is still being created. viewObservable is passed to each HttpRequest from createBinder
 * and is notified in onDestroyView. Helpers open new fragments over this one on the back stack,
 * and handleBackPressed lets BaseActivity ask the page before doing its default back handling.
 */
package com.alnolia.pad.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.logging.DebugLog;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.kankan.pad.R;

import java.util.Observable;

public abstract class BaseFragment extends Fragment implements PageInitializer {

	protected Observable viewObservable = new Observable() {
		@Override
		public void notifyObservers() {
			// Observable tells its observers only once it is marked changed.
			setChanged();
			super.notifyObservers();
		}
	};

	/**
	 * 使用自定义的布局文件初始化view
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resId) {
		// The super result is discarded; the view always comes from resId.
		super.onCreateView(inflater, container, savedInstanceState);
		return inflateLayout(inflater, container, resId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = super.onCreateView(inflater, container, savedInstanceState);
		int resId = getLayoutId();
		// 0 means the subclass gave no layout, so the default result from Fragment (null, meaning
		// no view) is kept.
		if (resId != 0) {
			ret = inflateLayout(inflater, container, resId);
		}
		return ret;
	}

	private View inflateLayout(LayoutInflater inflater, ViewGroup container, int resId) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(resId, container, false);
		initViewProperty(view);
		// Runs before onCreateView returns, so getView() is still null inside loadData; use the
		// views stored by initViewProperty.
		loadData();
		return view;
	}

	/**
	 * 继承方法返回使用的布局文件Id
	 */
	protected int getLayoutId() {
		return 0;
	}

	/**
	 * 创建http请求
	 */
	public HttpRequest createBinder(HttpRequest.RequestListener listener) {
		return new HttpRequest(listener, viewObservable);
	}

	@Override
	public void onDestroyView() {
		// Notified when the view goes away, not when the fragment is destroyed, so requests are
		// tied to the view's life.
		viewObservable.notifyObservers();
		super.onDestroyView();
	}

	protected void setGestureDisabled(boolean gestureDisabled) {
		// Hosted by any other activity, this does nothing.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setGestureDisabled(gestureDisabled);
		}
	}

	/**
	 * Hides parent and adds the new fragment to R.id.content_frame on the back stack, so back pops
	 * it and shows parent again. Exceptions from the transaction, including from commit, are
	 * printed and swallowed.
	 */
	protected void openFragment(Fragment parent, Class<?> cls, Bundle args) {
		DebugLog.debug("open fragment. class={}", cls.getName());
		Fragment fragment = Fragment.instantiate(getActivity(), cls.getName(), args);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		try {
			fragmentTransaction.hide(parent);
			fragmentTransaction.add(R.id.content_frame, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openFragmentInto(Fragment parent, Class<?> cls, int containerViewId, Bundle args) {
		DebugLog.debug("open fragment. class={}", cls.getName());
		Fragment fragment = Fragment.instantiate(getActivity(), cls.getName(), args);
		// Unlike openFragment, this uses the activity's fragment manager and does not catch
		// exceptions from commit.
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.hide(parent);
		fragmentTransaction.add(containerViewId, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	protected void setPageTitle(CharSequence title) {
		getActivity().setTitle(title);
	}

	protected void showToast(String text) {
		// The fragment may be detached, and then no toast is shown.
		if (getActivity() != null) {
			ToastUtil.show(getActivity(), text);
		}
	}

	protected void showToastById(int resId) {
		ToastUtil.show(getActivity(), resId);
	}

	/**
	 * false means not handled, so BaseActivity runs the normal back behaviour.
	 */
	public boolean handleBackPressed() {
		return false;
	}
}
