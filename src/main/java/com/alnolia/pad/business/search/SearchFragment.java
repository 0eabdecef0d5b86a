/*
 * Search screen that hosts the title bar and result fragments. initViewProperty creates both and
 * links the content fragment back to this screen, and loadData passes the "key" intent extra to
 * the content fragment and to the title with a count of 0. The content fragment's title updates
 * and back handling are forwarded to the title bar.
 */
package com.alnolia.pad.business.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alnolia.pad.framework.BaseActivity;
import com.cyvolio.kankan.pad.R;

/**
 * 搜索页
 */
public class SearchFragment extends BaseActivity {
    private SearchContentFragment contentFragment;
    private SearchActionBarFragment actionBarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initContent(savedInstanceState, R.layout.search);
        super.setGestureDisabled(true);
    }

    @Override
    public void initViewProperty(View root) {
        contentFragment = new SearchContentFragment();
        contentFragment.setSearchActivity(this);
        actionBarFragment = new SearchActionBarFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_action_bar, actionBarFragment)
                .replace(R.id.search_content, contentFragment).commit();
    }

    @Override
    public void loadData() {
        String key = null;
        Bundle params = getIntent().getExtras();
        if (params != null) {
            key = params.getString("key");
        }
        // Without a non-empty key, neither fragment is given a keyword here.
        if (!TextUtils.isEmpty(key)) {
            contentFragment.setKeyword(key);
            updateTitle(key, 0);
        }
    }

    public void updateTitle(String key, int total) {
        actionBarFragment.updateTitle(key, total);
    }

    public boolean handleBack() {
        return actionBarFragment.handleBack();
    }
}
