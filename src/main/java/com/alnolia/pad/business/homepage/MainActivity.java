/*
 * Hosts the main screen: the action bar and navigation bar fragments come from the layout, and tab
 * pages are swapped into the content frame through showFragment or switchFragment. Push messages
 * that arrive at launch or later are routed by UriRouter, and an update check starts once data
 * loads. Back is offered to the action bar before the activity handles it.
 */
package com.alnolia.pad.business.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.alnolia.pad.business.update.UpdateManager;
import com.alnolia.pad.framework.BaseActivity;
import com.alnolia.pad.mipush.UriRouter;
import com.alnolia.pad.support.widget.CommonEmptyView;
import com.cyvolio.kankan.pad.R;

/**
 * 主界面: the action bar above, the navigation bar beside, and the page of the chosen tab in
 * R.id.content_frame.
 */
public class MainActivity extends BaseActivity {

    private ActionBarFragment actionBar;
    private NavigationBarFragment navigationBar;
    private CommonEmptyView loadingView;
    private UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initContent(savedInstanceState, R.layout.activity_main_activity);
    }

    @Override
    public void initViewProperty(View rootView) {
        // Both bars are fragments declared in the layout and found by id; a missing one leaves its
        // field null, which onBackPressed tolerates for the action bar.
        FragmentManager fm = getSupportFragmentManager();
        actionBar = (ActionBarFragment) fm.findFragmentById(R.id.action_bar);
        navigationBar = (NavigationBarFragment) fm.findFragmentById(R.id.navigation_bar);
        loadingView = (CommonEmptyView) findViewById(R.id.loading_view);
    }

    @Override
    public void loadData() {
        routePush(getIntent());
        // Held here: its handler keeps only a weak reference to it until the answer comes.
        updateManager = new UpdateManager(this);
        updateManager.checkUpdate(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this push, not the one that
        // launched the activity.
        setIntent(intent);
        routePush(intent);
    }

    /** A push message opens its target from here. */
    private void routePush(Intent intent) {
        // A null intent or an empty extra routes nothing.
        String content = intent != null ? intent.getStringExtra("mipush-content") : null;
        if (!TextUtils.isEmpty(content)) {
            UriRouter.route(content, this);
        }
    }

    /** Shows the page of a tab in place of the current one. */
    public void showFragment(Fragment fragment) {
        switchFragment(fragment, false);
    }

    /** Shows the page; with addToBackStack, Back returns to the page before. */
    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        loadingView.hide();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Lets the switch go through even after the state was saved, at the cost that this change
        // can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void navigateBack() {
        // Goes through onBackPressed, so the action bar gets the first chance to consume Back.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (actionBar == null || !actionBar.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    public ActionBarFragment getTitleBar() {
        return actionBar;
    }

    public NavigationBarFragment getNavigationView() {
        return navigationBar;
    }

    public CommonEmptyView getLoadingView() {
        return loadingView;
    }
}
