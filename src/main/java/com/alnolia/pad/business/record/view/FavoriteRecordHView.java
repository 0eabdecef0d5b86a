/*
 * Binds a favorite record to a poster-style list cell and shows its multi-choice state with a
 * check mark. initChildView looks up the child views once per holder. bindData accepts only
 * FavoriteRecordPo items and passes the poster URL and title to fillContent. onSelectChange and
 * onCheckModeChange switch the check image's drawable and visibility without touching the bound
 * data.
 */
package com.alnolia.pad.business.record.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.business.record.po.FavoriteRecordPo;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseMultiChoiceHolderView;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.kankan.pad.R;

public class FavoriteRecordHView extends BaseMultiChoiceHolderView {

    ImageView posterView;
    ImageView checkView;
    TextView titleView;
    TextView scoreView;
    TextView infoView;

    public FavoriteRecordHView(Context context) {
        super(context, R.layout.channel_item);
    }

    @Override
    public void initChildView(View layout) {
        posterView = (ImageView) layout.findViewById(R.id.poster);
        checkView = (ImageView) layout.findViewById(R.id.img_chk);
        titleView = (TextView) layout.findViewById(R.id.title);
        scoreView = (TextView) layout.findViewById(R.id.score);
        infoView = (TextView) layout.findViewById(R.id.info);
    }

    @Override
    protected void bindData(SelectableItem data, int position) {
        // Items of any other type return early and leave the cell showing whatever was bound
        // before, since nothing is reset here.
        if (!(data instanceof FavoriteRecordPo)) {
            return;
        }
        FavoriteRecordPo po = (FavoriteRecordPo) data;
        // The score argument is null, so fillContent always takes its empty-score branch for
        // favorites.
        fillContent(MoviePo.getPosterUrl(po.verbigposter, po.type),
                po.movietitle, null);
    }

    @Override
    protected void onSelectChange(boolean selected) {
        checkView.setImageResource(selected ? R.drawable.icon_poster_edit_selected
                : R.drawable.icon_poster_edit_normal);
    }

    @Override
    protected void onCheckModeChange(boolean checked) {
        checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    private void fillContent(String posterUrl, String title, String score) {
        ImageLoaderHolder.getImageLoader().displayImage(posterUrl, posterView);
        // The title is parsed as HTML, so markup in movietitle is rendered rather than shown
        // literally.
        titleView.setText(Html.fromHtml(title));
        if (TextUtils.isEmpty(score)) {
            // INVISIBLE rather than GONE, so the cell keeps the space the score would take.
            scoreView.setVisibility(View.INVISIBLE);
        } else {
            scoreView.setText(String.valueOf(score));
        }
        // The info line is removed for every favorite, whatever the other fields hold.
        infoView.setVisibility(View.GONE);
    }
}
