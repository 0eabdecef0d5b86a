/*
 * Supplies one PerPageFragment for each page of a HomePagePo to a ViewPager, using the parent
 * fragment's child fragment manager. The count stays zero until setPagePo. The first page gets 6
 * items and every later page 9.
 */
package com.alnolia.pad.business.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.alnolia.pad.business.homepage.po.HomePagePo;

/**
 * 分页适配器
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private HomePagePo pagePo;
    
	public HomePagerAdapter(HomePageFragment parentFragment) {
		// The pages are children of the parent fragment.
		super(parentFragment.getChildFragmentManager());
	}

	public void setPagePo(HomePagePo pagePo) {
	    this.pagePo = pagePo;
	}
	
	@Override
	public int getCount() {
		// Without page data the pager shows no pages.
		return pagePo == null ? 0 : pagePo.pages.length;
	}

    @Override
    public Fragment getItem(int position) {
        PerPageFragment fragment = new PerPageFragment();
        // The 6 for position 0 marks the recommend page, because PerPageMetroAdapter turns an
        // itemsCount of 6 into recommend-page tiles.
        fragment.setVideos(pagePo.pages[position].movies, (position == 0 ? 6 : 9));
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs pagePo to be set; getCount returns 0 until it is.
        return pagePo.pages[position].title;
    }
}
