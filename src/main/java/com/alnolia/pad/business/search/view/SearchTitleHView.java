/*
 * Renders a heading row in the search popup list, such as the history and hot-search headings that
 * SearchPopupPresenter inserts into its display list. bindData casts every item to SearchTitlePo,
 * so this view may only be registered for heading items.
 */
package com.alnolia.pad.business.search.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alnolia.pad.business.search.po.SearchTitlePo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;

public class SearchTitleHView extends BaseHolderView {

    protected TextView titleText;

    public SearchTitleHView(Context context) {
        super(context, R.layout.search_popup_title_item);
    }

    @Override
    protected void bindData(SelectableItem item, int position) {
        SearchTitlePo titlePo = (SearchTitlePo) item;
        titleText.setText(titlePo.title);
    }

    @Override
    public void initChildView(View itemView) {
        titleText = (TextView) itemView
                .findViewById(R.id.search_popup_title_item_txt_name);
    }

}
