/*
 * Hosts either the login screen or the user info screen in user_content_frame. The choice follows
 * UserManager's login state on every onStart, and login, logout and login-error events switch it
 * while resumed. currentFragmentClass remembers which child class was shown last, so a login error
 * doesn't replace a login screen that is already showing along with its input.
 */
package com.alnolia.pad.business.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.framework.BaseFragment;
import com.cyvolio.kankan.pad.R;

public class UserFragment extends BaseFragment {

    private Class<? extends BaseFragment> currentFragmentClass;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initViewProperty(View contentView) {
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (userManager.isLoggedIn()) {
            showFragment(UserInfoFragment.class, null);
        } else {
            showFragment(LoginFragment.class, null);
        }
    }

    /**
     * Creates a new instance on every call and replaces whatever is in the frame; a null class is
     * ignored.
     */
    private void showFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {
        if (fragmentClass != null) {
            currentFragmentClass = fragmentClass;
            Fragment f = Fragment.instantiate(getActivity(), fragmentClass.getName(), args);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.user_content_frame, f);
            transaction.commit();
        }
    }

    /**
     * Field initializers run at construction, so this is set before onStart uses it even though it
     * is declared later.
     */
    private UserManager userManager = UserManager.getInstance();
    private final UserManager.UserStateListener userStateListener = new UserManager.UserStateListener() {

        @Override
        public void onLoginStart() {
            // do nothing
        }

        @Override
        public void onLoginError(int statusCode) {
            // A LoginFragment that is already showing is kept, so the typed account and password
            // survive the error.
            if (!LoginFragment.class.equals(currentFragmentClass)) {
                showFragment(LoginFragment.class, null);
            }
        }

        @Override
        public void onUserUpdated(UserPo user) {
            // do nothing
        }

        @Override
        public void onLoggedIn(UserPo user) {
            showFragment(UserInfoFragment.class, null);
        }

        @Override
        public void onLogout() {
            showFragment(LoginFragment.class, null);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onStart picks the right screen again after any changes
        // missed meanwhile.
        UserManager.getInstance().addListener(userStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserManager.getInstance().removeListener(userStateListener);
    }

}
