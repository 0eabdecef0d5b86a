/*
 * List adapter for the search popup that reports SearchTitlePo entries as view type 1 and every
 * other entry as type 0, so headings and ordinary rows are kept apart.
 */
package com.alnolia.pad.business.search.adapter;

import android.content.Context;

import com.alnolia.pad.business.search.po.SearchTitlePo;
import com.alnolia.pad.framework.view.HolderViewAdapter;

public class SearchPopupAdapter extends HolderViewAdapter
{
    private final int typeTitle = 1;

    private final int typeNormal = 0;

    public SearchPopupAdapter(Context context)
    {
        super(context);
    }

    @Override
    public int getItemViewType(int position)
    {
        return getPo(position) instanceof SearchTitlePo ? typeTitle : typeNormal;

    }
}
