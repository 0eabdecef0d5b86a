/*
 * Builds one home-page tile. The constructor inflates the layout, injects the four child views and
 * reads eight poster sizes plus a title margin from dimension resources. The owner sets the
 * recommend-page flag before bindVideo. bindVideo picks one of four poster sizes from layoutType
 * and that flag, toggles title, score and intro visibility, loads the poster image and installs a
 * click handler. The click checks the network, then opens special types through ShortVideoTask and
 * all others through DetailFragment.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alnolia.pad.business.channel.po.MovieType;
import com.alnolia.pad.business.channel.shortvideo.ShortVideoTask;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.homepage.po.VideoPo;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.kankan.pad.R;

/**
 * 首页_推荐页单个item
 *
 */
public class HomePageItemView extends RelativeLayout {
	ImageView poster;
	TextView title;
	TextView score;
	TextView intro;
	/**
	 * Four size pairs: normal and small tiles, each for the ordinary page and for the recommend
	 * page; bindVideo picks one pair.
	 */
	private int posterHeight;
	private int posterWidth;
	private int smallPosterHeight;
	private int smallPosterWidth;
	private boolean recommendPage;
	private int recommendPosterHeight;
	private int recommendPosterWidth;
	private int smallRecommendPosterHeight;
	private int smallRecommendPosterWidth;
	/** 海报左边距离边缘至少预留的量*/
	private int titleMargin;

	public HomePageItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.homepage_item_layout, this);
		// Injection must follow inflation, because the views it looks up only exist after inflate.
		ButterKnife.inject(this);
		loadDimensions();
	}

	public void bindVideo(final VideoPo po) {
		int posterHeight;
		int posterWidth;
		// layoutType 1 is the large tile (span 2 in PerPageMetroAdapter) and 0 the small one; any
		// other value leaves the poster size and the title and score visibility as they already
		// are.
		if (po.layoutType == 1) {
			posterHeight = recommendPage ? recommendPosterHeight : this.posterHeight;
			posterWidth = recommendPage ? recommendPosterWidth : this.posterWidth;
			// Writing into the existing LayoutParams has no visible effect until the requestLayout
			// call below.
			poster.getLayoutParams().height = posterHeight;
			poster.getLayoutParams().width = posterWidth;
			if (recommendPage) {
				title.setVisibility(View.GONE);
				score.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.VISIBLE);
				score.setVisibility(View.VISIBLE);
				// For example, a 300 px poster with a 20 px titleMargin caps the title at 280 px,
				// while intro may use the full 300.
				title.setMaxWidth(posterWidth - titleMargin);
				intro.setMaxWidth(posterWidth);
			}

		} else if (po.layoutType == 0) {
			posterHeight = recommendPage ? smallRecommendPosterHeight : this.smallPosterHeight;
			posterWidth = recommendPage ? smallRecommendPosterWidth : this.smallPosterWidth;

			poster.getLayoutParams().height = posterHeight;
			poster.getLayoutParams().width = posterWidth;

			title.setMaxWidth(posterWidth - titleMargin);
			intro.setMaxWidth(posterWidth);
		}
		// Intro is hidden on the recommend page for both tile sizes.
		intro.setVisibility(recommendPage ? View.GONE : View.VISIBLE);
		poster.requestLayout();
		ImageLoaderHolder.getImageLoader().displayImage(po.poster, poster);
		title.setText(po.title);
		score.setText(po.score);
		intro.setText(po.intro);

		// The cast requires the view's context to be a MainActivity; any other context throws a
		// ClassCastException here, when the view is bound.
		final MainActivity context = (MainActivity)getContext();
		poster.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network a toast is shown and nothing is opened.
				if (!NetworkUtils.isNetworkAvailable(context)) {
            		ToastUtil.show(context, "网络无连接");
            		return;
            	}
            	if(MovieType.isSpecialType(po.type)) {
            		MoviePo moviePo = po.getMoviPoInfo();
                	ShortVideoTask.getInstance().startLoading(context,moviePo);
                } else {
					DetailFragment.launch(context, Integer.valueOf(po.id), po.type, po.title, 0, "", 0);
				}
			}
		});
	}

	/**
	 * 设置是否显示在推荐页
	 */
	public void setIsOnTuijianPage(boolean isOnTuijianPage) {
		// Only bindVideo reads this flag, so it must be set before binding.
		this.recommendPage = isOnTuijianPage;
	}

	/**
	 * Runs once per view, from the constructor.
	 */
	private void loadDimensions() {
		Resources resources = getResources();
		posterHeight = resources.getDimensionPixelSize(R.dimen.tui_jian_poster_height);
		posterWidth = resources.getDimensionPixelSize(R.dimen.tui_jian_poster_width);
		smallPosterHeight = resources.getDimensionPixelSize(R.dimen.tui_jian_small_poster_height);
		smallPosterWidth = resources.getDimensionPixelSize(R.dimen.tui_jian_small_poster_width);

		recommendPosterHeight = resources.getDimensionPixelSize(R.dimen.tuijian_page_poster_height);
		recommendPosterWidth = resources.getDimensionPixelSize(R.dimen.tuijian_page_poster_width);
		smallRecommendPosterHeight = resources.getDimensionPixelSize(R.dimen.tuijian_page_small_poster_height);
		smallRecommendPosterWidth = resources.getDimensionPixelSize(R.dimen.tuijian_page_small_poster_width);

		titleMargin = resources.getDimensionPixelSize(R.dimen.poster_margin);
	}
}
