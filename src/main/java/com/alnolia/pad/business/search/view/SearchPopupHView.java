/*
 * Renders one row of the search popup list for a suggestion, a history record or a hot-search
 * movie, and turns a tap on the row into a SearchClickItemEvent posted on the event bus, which
 * SearchPopupPresenter handles. Suggestion titles are highlighted using the static keyword that
 * the presenter stores on each text change, so the highlight follows the text last typed in the
 * box.
 */
package com.alnolia.pad.business.search.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnolia.pad.business.search.event.SearchClickItemEvent;
import com.alnolia.pad.business.search.po.SearchRecordPo;
import com.alnolia.pad.business.search.po.SearchSuggestionPo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.alnolia.pad.framework.view.BaseHolderView;
import com.cyvolio.kankan.pad.R;

public class SearchPopupHView extends BaseHolderView {

    protected LinearLayout itemLayout;
    protected TextView nameText;

    public SearchPopupHView(Context context) {
        super(context, R.layout.search_popup_item);
    }

    @Override
    public void initChildView(View itemView) {
        // Looks up the views once per holder; bindData writes into these fields and never looks
        // them up again.
        itemLayout = (LinearLayout) itemView
                .findViewById(R.id.search_popup_item_lin);
        nameText = (TextView) itemView
                .findViewById(R.id.search_popup_item_txt_name);
    }

    @Override
    protected void bindData(final SelectableItem item, int position) {
        // Text is chosen by the item's runtime type; an item of any other type, or a suggestion
        // with an empty title, leaves nameText unchanged.
        if (item instanceof SearchSuggestionPo) {
            SearchSuggestionPo search = (SearchSuggestionPo) item;
            // Written by the presenter's afterTextChanged; it is null before any text change,
            // which TextUtils.isEmpty treats as empty, so the title is shown unstyled.
            String keyword = SearchPopupPresenter.currentKeyword;

            if (!TextUtils.isEmpty(search.title)) {
                if (!TextUtils.isEmpty(keyword)) {
                    SpannableStringBuilder sp = new SpannableStringBuilder(
                            search.title);
                    // Colours the first keyword.length() characters, assuming the title starts
                    // with the keyword; the span never runs past the end of the title.
                    sp.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.search_highlight)), 0,
                            Math.min(keyword.length(), search.title.length()),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    nameText.setText(sp);
                } else {
                    nameText.setText(search.title);
                }
            }
        } else if (item instanceof SearchRecordPo) {
            SearchRecordPo record = (SearchRecordPo) item;
            nameText.setText(record.record);
        } else if (item instanceof MoviePo) {
            MoviePo movie = (MoviePo) item;
            // Hot-search titles are parsed as HTML, so markup inside them is rendered as styling
            // instead of literal characters.
            nameText.setText(Html.fromHtml(movie.title));
        }

        // Each bind sets a new listener that captures this item, so a tap reports the item bound
        // last to the row.
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBusHelper.post(new SearchClickItemEvent(item));
            }
        });
    }

}
