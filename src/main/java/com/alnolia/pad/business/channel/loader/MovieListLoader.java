/*
 * Loads one page of the movie list for the channel type held in CategoryHolder and delivers it to
 * a ChannelContentFragment. The constructor takes the category from CategoryHolder; before
 * execution the caller sets filterIndexes, one per filter, and optionally pageNo. onStart applies
 * the indexes to the filters, advances pageNo and builds a vip, standard or custom-title URL with
 * order, filter and paging parameters. onResponse parses the body, converting vip responses
 * through PoConverter, then signals the handler (2 at start, 0 on success, 1 on failure or an
 * empty list) and hands the result to the fragment if it still exists.
 */
package com.alnolia.pad.business.channel.loader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alnolia.pad.business.channel.ChannelContentFragment;
import com.alnolia.pad.business.channel.category.CategoryHolder;
import com.alnolia.pad.business.channel.category.CategoryNames;
import com.alnolia.pad.business.channel.playback.PoConverter;
import com.alnolia.pad.business.channel.po.CategoryPo;
import com.alnolia.pad.business.channel.po.FilterPo;
import com.alnolia.pad.business.channel.po.MovieListPo;
import com.alnolia.pad.business.channel.po.VipMovieListPo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.widget.RequestBuilder;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 获取电影列表.
 */
public class MovieListLoader extends HttpRequest implements HttpRequest.RequestListener {
	
	private Context context;
	private String type;
	private int pageNo;
	private Handler handler;
	/**
	 * Held weakly so a pending request does not keep a closed fragment alive.
	 */
	private WeakReference<ChannelContentFragment> fragmentRef;
	private CategoryPo category;
	/**
	 * One selected value index per filter, in the same order as category.data.filters; it must be
	 * set before onStart and hold at least as many entries as there are filters.
	 */
	private int[] filterIndexes;
	/**
	 * Overwritten in onStart; the initial 30 matters only if onResponse ran without onStart.
	 */
	private int pageSize = 30;
	
	public MovieListLoader(Context context, Handler handler, ChannelContentFragment fragment) {
		super();
		this.context = context;
		this.handler = handler;
		this.fragmentRef = new WeakReference<ChannelContentFragment>(fragment);
		this.category = CategoryHolder.getInstance().getCategory();
		
		setListener(this);
	}
	
	@Override
	public void onStart(HttpRequest request) {
		handler.obtainMessage(2).sendToTarget();
		String customChannelTitle = CategoryHolder.getInstance().getChannelTitle();
		// bcustomChannelTitle is true when the channel title is empty; the standard URL for the
		// type is then used, otherwise the title itself is the base URL. Example: a title "x/list"
		// becomes "x/list/os,apad/osver,<release>/productver,<version>/", the "/" added only
		// because it was missing.
		boolean bcustomChannelTitle = TextUtils.isEmpty(customChannelTitle);
		
		type = CategoryHolder.getInstance().getChannelType();
		
		String osVersion = Build.VERSION.RELEASE;
		String productVersion = AppInfo.getVersionName(context);
		String channelListUrl = bcustomChannelTitle ? (
				"vip".equals(type) ? 
						"http://busi.vip.video.example/mobile/getMovieInfoList?respType=json&s=250x350" : 
							String.format(Locale.US, "http://list.pad.video.example/common_mobile_list/act,1/type,%s/os,%s/osver,%s/productver,%s/",
									type, "apad", osVersion, productVersion)
		) : (customChannelTitle + (customChannelTitle.endsWith("/") ? "" : "/") + "os," + "apad" + "/osver," + osVersion + "/productver," + productVersion + "/");
		
		// Channels CategoryNames treats as special load 30 items per page, all others 42.
		pageSize = CategoryNames.isSpecialChannel(type) ? 30 : 42;

		// Setting each filter's current index first is what makes the getValue() calls below
		// return the user's selections.
		for (int i = 0; i < category.data.filters.length; i++) {
		    category.data.filters[i].setCurrentIndex(filterIndexes[i]);
		}
		if ("vip".equals(type)) {
			RequestBuilder builder = new RequestBuilder(channelListUrl, 0);
			if (category != null && category.data != null && category.data.orders != null) {
                builder.appendParam(category.data.orders.name, category.data.orders.getValue().value);
				if (category != null && category.data != null && category.data.filters != null) {
	            	for (FilterPo filter : category.data.filters) {
	            	    // The vip list expects the "genre" filter under the parameter name
	            	    // "category"; every other filter keeps its own name.
	            	    if (filter.name.equals("genre")) {
	            	        builder.appendParam("category", filter.getValue().value);    
	            	    } else {
	            	        builder.appendParam(filter.name, filter.getValue().value);    
	            	    }
					}
				}
            }
			
			// Pre-increment: with pageNo 0 this requests page 1 and leaves pageNo at 1, so
			// executing the same loader again fetches the next page. Vip uses pageNo/pagesize, the
			// standard list page/pernum.
			builder.appendParam("pageNo", ++pageNo);
			builder.appendParam("pagesize", pageSize);
			setUrl(builder.toString());
		} else {
			RequestBuilder builder = new RequestBuilder(channelListUrl, 1);
			if (category != null && category.data != null && category.data.orders != null) {
				builder.appendParam(category.data.orders.name, category.data.orders.getValue().value);
			}
			
			// Filters go only onto the standard URL; a custom-title URL gets just the order and
			// paging parameters.
			if (category != null && category.data != null && category.data.filters != null && bcustomChannelTitle) {
				for (FilterPo filter : category.data.filters) {
					builder.appendParam(filter.name, filter.getValue().value);
				}
			}
			
			builder.appendParam("page", ++pageNo);
			builder.appendParam("pernum", pageSize);
			setUrl(builder.toString());
		}
	}

	@Override
	public void onResponse(int statusCode, String responseBody, HttpRequest request) {
		if (isCancelled()) {
			return;
		}
		MovieListPo movieListPo = null;
		if ("vip".endsWith(type)) {
			VipMovieListPo vipMovieListPo = parseJson(VipMovieListPo.class);
			// Converted using the pageNo and pageSize just sent; toMovieListPo returns null when
			// parsing failed, which leads to message 1 below.
			movieListPo = PoConverter.toMovieListPo(vipMovieListPo, pageNo, pageSize);
		} else {
			movieListPo = parseJson(MovieListPo.class);
		}
		// A list with zero totalItems is reported exactly like a failed request.
		if (movieListPo == null || movieListPo.data == null || movieListPo.data.totalItems == 0) {
			handler.obtainMessage(1).sendToTarget();
		} else {
			// Message 0 is sent before the fragment gets the data; if the fragment is already gone
			// the list is dropped.
			handler.obtainMessage(0).sendToTarget();
			ChannelContentFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.onEvent(movieListPo);
			}
		}
	}

	/**
	 * Returns this so the call can be chained before execution.
	 */
	public HttpRequest setFilterIndexes(int[] filterIndexes) {
        this.filterIndexes = filterIndexes;
        return this;
    }

	/**
	 * Stores the last page already loaded; the next onStart requests pageNo + 1.
	 */
	public void setPageNo(int pageNo){
		this.pageNo = pageNo;
	}
}
