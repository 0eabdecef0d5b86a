/*
 * Fetches a movie's episode list and posts the result on the default EventBus. The result is the
 * parsed EpisodeListPo, or an episode error code if parsing fails. This request sets its URL in
 * load, so load must be called before the request runs.
 */
package com.alnolia.pad.business.detail.request;

import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import de.greenrobot.event.EventBus;

public class EpisodeListRequest extends HttpRequest implements HttpRequest.RequestListener {

	private int categoryId;
	private int movieId;
	private int withVip;

	public EpisodeListRequest() {
		setListener(this);
	}

	public void load(int movieId, int categoryId, int withVip) {		
		this.categoryId = categoryId;
		this.movieId = movieId;
		this.withVip = withVip; 
		// withVip is reduced to a flag: any positive value asks for VIP content, and zero or a
		// negative value does not.
		this.setUrl(MoviePo.getEpisodesUrlFromId(this.movieId, this.categoryId, this.withVip > 0? true:false));
	}

	/**
	 * Left empty because load has already set the URL.
	 */
	@Override
	public void onStart(HttpRequest request) {

	}

	@Override
	public void onResponse(int statusCode, String response, HttpRequest request) {
		// A cancelled request posts nothing, so subscribers get neither a list nor an error.
		if (!isCancelled()) {
			EpisodeListPo episodeList = parseJson(EpisodeListPo.class);
			if(episodeList != null) {
				EventBus.getDefault().post(episodeList);
			} else {
				EventBus.getDefault().post(DetailErrorCode.ERROR_CODE_EPISODE);
			}
		}
	}
}
