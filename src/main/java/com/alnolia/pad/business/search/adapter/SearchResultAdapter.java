/*
 * List adapter that mixes heading rows with normal result rows and tells the two apart by the
 * class of each item.
 */
package com.alnolia.pad.business.search.adapter;

import android.content.Context;

import com.alnolia.pad.business.search.po.SearchTitlePo;
import com.alnolia.pad.framework.view.HolderAdapter;

public class SearchResultAdapter extends HolderAdapter {
    private final int normalViewType = 0;
    private final int titleViewType  = 1;

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItemAt(position);
        // A SearchTitlePo item gets view type 1. Anything else, including null, gets 0.
        return object instanceof SearchTitlePo ? titleViewType : normalViewType;
    }
}
