/*
 * Feeds one page's VideoPo list into MetroContainer and creates a new HomePageItemView for each
 * position. setData must run before the container asks for counts, spans or views. An itemsCount
 * of 6 gives recommend-page tile sizes, and layoutType 1 items span two columns while all others
 * span one.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.view.View;

import com.alnolia.pad.business.homepage.po.VideoPo;

import java.util.List;

/**
 * 分页适配器
 */
public class PerPageMetroAdapter extends MetroContainer.MetroContainerAdapter {
	private Context context;
	private List<VideoPo> videos;
	private int itemsCount = -1;

	public PerPageMetroAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<VideoPo> videos, int itemsCount) {
		this.videos = videos;
		this.itemsCount = itemsCount;
	}

	@Override
	public View getView(int position) {
		HomePageItemView itemView = new HomePageItemView(context);
		// itemsCount doubles as the page signal: 6 marks the first page, as set in
		// HomePagerAdapter.
		itemView.setIsOnTuijianPage(itemsCount == 6);
		itemView.bindVideo(getVideo(position));

		return itemView;
	}

	@Override
	public int getCount() {
		// -1 means no count was given, so the list size is used and stored; any count given must
		// not exceed the list size, since getVideo indexes the list directly.
		if (itemsCount == -1) {
			itemsCount = videos.size();
		}
		return itemsCount;
	}

	@Override
	public int getSpan(int position) {
		int span = 1;
		// Any layoutType other than 1 yields span 1.
		if (getLayoutType(position) == 1) {
			span = 2;
		} else if (getLayoutType(position) == 0) {
			span = 1;
		}
		return span;
	}

	public int getLayoutType(int position) {
		return getVideo(position).layoutType;
	}

	public VideoPo getVideo(int position) {
		return videos.get(position);
	}
}
