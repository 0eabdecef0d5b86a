/*
 * Fetches one movie's details and posts the result on the default EventBus. The result is the
 * parsed MoviePo, or a movie error code if parsing fails. load builds the URL at once, so it must
 * be called before the request runs, and onStart has nothing to do.
 */
package com.alnolia.pad.business.detail.request;

import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import de.greenrobot.event.EventBus;

public class MovieDetailRequest extends HttpRequest implements HttpRequest.RequestListener {

	private int movieId;
	private int sourceId;
	private int withVip;

	public MovieDetailRequest() {
		setListener(this);
	}

	@Override
	public void onStart(HttpRequest request) {
	}

	@Override
	public void onResponse(int statusCode, String response, HttpRequest request) {
		if (!isCancelled()) {
			MoviePo moviePo = parseJson(MoviePo.class);
			if (moviePo != null) {
				EventBus.getDefault().post(moviePo);
			} else {
				EventBus.getDefault().post(DetailErrorCode.ERROR_CODE_MOVIE);
			}
		}
	}

	public void load(int movieId, int sourceId, int withVip) {
		this.movieId = movieId;
		this.sourceId = sourceId;
		this.withVip = withVip;
		// getDetailUrlFromId takes sourceId before movieId, the reverse of load's parameter order.
		// A withVip above 0 becomes true.
		this.setUrl(MoviePo.getDetailUrlFromId(this.sourceId, this.movieId, this.withVip > 0? true:false));
	}
}
