/*
 * Splits the home page data into rows of exactly four videos for a list with sticky section
 * headers. setPages flattens the pages into HomePageRow objects and must run before the list draws
 * anything, since getView and the header methods read those rows. getHeaderId returns a row's page
 * index, so every row from one page shares one header. getHeaderView uses that index to look up
 * the page's title.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alnolia.pad.business.homepage.po.PerPagePo;
import com.alnolia.pad.support.widget.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePageListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private List<HomePageRow> rows;
	private Context context;
	private PerPagePo[] pages;
	private int rowCount;

	public HomePageListAdapter(Context context) {
		this.context = context;
	}

	public void setPages(PerPagePo[] pages) {
		this.pages = pages;
		rowCount = 0;
		rows = new ArrayList<HomePageRow>();
		// Both loops start at 1, so page 0 and the first movie of every page never become rows.
		for (int position = 1; position < pages.length; position++) {
			int presize = 1;
			int size = pages[position].movies.size();
			while (presize < size) {
				HomePageRow row = new HomePageRow();
				row.setPageIndex(position);
				int col = 0;
				// A row is kept only when all four columns fill. For example, with 10 movies,
				// movies 1 to 4 and 5 to 8 form two rows, and movie 9 alone has col 1, so it is
				// dropped.
				while (col < 4 && presize + col < size) {
					row.addVideo(pages[position].movies.get(presize + col), col);
					col++;
				}
				if (col == 4) { // 过滤掉少于4个的行
					rows.add(row);
					rowCount++;
				}
				presize += 4;
			}
		}
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public HomePageRow getRow(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomePageListLine line;
		if (convertView == null) {
			line = new HomePageListLine(context);
		} else {
			line = (HomePageListLine) convertView;
		}
		line.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		line.setupUI(getRow(position).getVideos());
		return line;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows get the same header id only when they come from the same page, which is how the
		// list groups them under one title.
		return rows.get(position).getPageIndex();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HomePageListHeaderSegment view;
		if (convertView == null) {
			view = new HomePageListHeaderSegment(context);
		} else {
			view = (HomePageListHeaderSegment) convertView;
		}
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The index points into the pages array saved by setPages, so the rows and the array must
		// come from the same call.
		view.setupUI(pages[getRow(position).getPageIndex()].title);
		return view;
	}

}
