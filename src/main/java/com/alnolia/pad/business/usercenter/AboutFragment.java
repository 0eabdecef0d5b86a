/*
 * About screen that shows the version name and the change notes stored by UpdatePrefs, hiding the
 * notes view when they are empty. While it is resumed inside a TransparentActivity it registers
 * itself as a touch interceptor, and it removes itself on pause so the activity never keeps a
 * paused fragment.
 */
package com.alnolia.pad.business.usercenter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alnolia.pad.business.update.UpdatePrefs;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.support.TouchInterceptor;
import com.alnolia.pad.support.network.AppInfo;
import com.cyvolio.kankan.pad.R;

public class AboutFragment extends BaseFragment implements TouchInterceptor {

	private int state = 0;
	private long startTime = 0;
	private long endTime = 0;
	
	TextView versionView;
	TextView bugsView;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_about;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof TransparentActivity) {
			((TransparentActivity) getActivity()).addTouchInterceptor(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() instanceof TransparentActivity) {
			((TransparentActivity) getActivity()).removeTouchInterceptor(this);
		}
	}
	
	@Override
	public void initViewProperty(View root) {
	
		versionView = (TextView) root.findViewById(R.id.about_version);
		bugsView = (TextView) root.findViewById(R.id.about_bugs);
		
		versionView.setText(AppInfo.getVersionName(getActivity().getApplicationContext()));
		String changes = UpdatePrefs.getChanges();
		// equals needs getChanges to return non-null; an empty string removes the notes view from
		// layout rather than showing blank text.
		if (changes.equals("")) {
			bugsView.setVisibility(View.GONE);
		}else {
			bugsView.setText(changes);
		}
	}

	@Override
	public void loadData() {

	}

	@Override
	public boolean intercept(MotionEvent ev) {
		
		// Returning false lets every touch pass on to normal handling.
		return false;
	}
}
