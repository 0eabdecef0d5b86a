/*
 * User center screen with a radio tab strip, where each checked tab swaps its fragment into the
 * content area. loadData sets the title, attaches the listener and then checks the user-info tab,
 * so the first page loads through the same path as any later tab change. Each switch creates a
 * fresh fragment instance, and the keyboard is hidden after every change.
 */
package com.alnolia.pad.business.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnolia.pad.business.record.FavoriteRecordFragment;
import com.alnolia.pad.business.settings.SettingsFragment;
import com.alnolia.pad.business.user.UserFragment;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.support.network.KeyboardUtils;
import com.cyvolio.kankan.pad.R;

public class UserCenterFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {

	RadioGroup tabGroup;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_center;
	}

	@Override
	public void initViewProperty(View root) {
		tabGroup = (RadioGroup) root.findViewById(R.id.tabs_group);
	}

	@Override
	public void loadData() {
		TransparentActivity.setFragmentTitle(this, "个人中心");
		// Attaching the listener before setChecked lets that check reach onCheckedChanged and load
		// UserFragment.
		tabGroup.setOnCheckedChangeListener(this);
		RadioButton radioButton = (RadioButton) tabGroup
				.findViewById(R.id.tab_user_info);
		radioButton.setChecked(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Class<? extends BaseFragment> clazz = null;
		switch (checkedId) {
		case R.id.tab_user_info:
			clazz = UserFragment.class;
			break;
		case R.id.tab_favorite:
			clazz = FavoriteRecordFragment.class;
			break;
		case R.id.tab_settings:
			clazz = SettingsFragment.class;
			break;
		case R.id.tab_feedback:
			clazz = FeedbackFragment.class;
			break;
		case R.id.tab_about:
			clazz = AboutFragment.class;
			break;
		// An unknown id leaves clazz null, so switchFragment does nothing and the current page
		// stays.
		default:
			break;
		}
		switchFragment(clazz, null);
		KeyboardUtils.hideKeyboard(tabGroup);
	}

	private void switchFragment(Class<? extends BaseFragment> clazz,
			Bundle args) {
		if (clazz != null) {
			Fragment fragment = Fragment.instantiate(getActivity(),
					clazz.getName(), args);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// replace without addToBackStack, so Back does not return to the previous tab.
			ft.replace(R.id.user_center_content, fragment);
			ft.commit();
		}
	}
}
