/*
 * Fetches recommendations for one page of a movie and posts the parsed RecommendEvent on the
 * default EventBus. setParams stores the movie id and page index, and onStart turns them into the
 * URL. Parameters set at any time before the start are therefore used.
 */
package com.alnolia.pad.business.detail.request;

import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import de.greenrobot.event.EventBus;

public class RecommendRequest extends HttpRequest implements HttpRequest.RequestListener {

	private int movieId;
	private int pageIndex;

	public RecommendRequest() {
		setListener(this);
	}

	public void setParams(int movieId, int pageIndex) {
		this.movieId = movieId;
		this.pageIndex = pageIndex;
	}

	@Override
	public void onStart(HttpRequest request) {
		setUrl(MoviePo.getMovieRecommendUrl(movieId,pageIndex));
	}

	@Override
	public void onResponse(int statusCode, String response, HttpRequest request) {
		if (!isCancelled()) {
			RecommendEvent fLVEvent = parseJson(RecommendEvent.class);
			// Unlike the other detail requests, a parse failure posts nothing, so subscribers
			// receive no error event.
			if (fLVEvent != null) {
				EventBus.getDefault().post(fLVEvent);
			}
		}
	}
}
