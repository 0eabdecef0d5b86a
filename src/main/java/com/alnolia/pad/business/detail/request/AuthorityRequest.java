/*
 * Requests play authorisation for a movie's product and posts the result on the default EventBus.
 * The result is the parsed AuthorityPo, or an authority error code if parsing fails. setMovie must
 * be called before the request starts, because onStart reads movie.productId to build the URL. The
 * URL also carries the device peer id and the channel limit, and onStart adds the session cookies
 * of the logged-in user.
 */
package com.alnolia.pad.business.detail.request;

import android.content.Context;

import com.alnolia.pad.business.detail.po.AuthorityPo;
import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.AppInfo;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 获取播放授权
 */
public class AuthorityRequest extends HttpRequest implements HttpRequest.RequestListener {

	private Context context;
	private MoviePo movie;

	public AuthorityRequest(Context context) {
		this.context = context;
		setListener(this);
	}

	/**
	 * 设置电影信息
	 * 
	 * @param movie
	 */
	public void setMovie(MoviePo movie) {
		this.movie = movie;
	}

	@Override
	public void onStart(HttpRequest request) {
		// movie must already be set here. A null movie throws when productId is read.
		String peerId = AppInfo.getPeerId(context);

		UserPo user = UserManager.getInstance().getUser();
		// Locale.US keeps %d output in ASCII digits whatever the device locale.
		String url = String.format(Locale.US,
				"http://auth.vip.video.example/vod/auth?rtnformat=1&productids=%d&"
						+ "peerid=%s&filtertype=0&refid=androidpad&callback=callback&"
						+ "version=2&clientoperationid=%s", movie.productId, peerId,
				String.valueOf(ChannelConstants.channelLimit));
		// With no logged-in user no cookies are added, and the URL parameters are the only
		// identification.
		if (user != null) {
			addCookie("sessionid", user.sessionID);
			addCookie("userid", String.valueOf(user.userID));
		}

		setUrl(url);
	}

	@Override
	public void onResponse(int statusCode, String response, HttpRequest request) {
		// Responses that arrive after cancellation are dropped, so no event is posted.
		if (!isCancelled()) {
			AuthorityPo authorityPo = parseJson(AuthorityPo.class);
			if (authorityPo != null) {
				EventBus.getDefault().post(authorityPo);
			} else {
				// Posts the error code when parseJson returns null.
				EventBus.getDefault().post(DetailErrorCode.ERROR_CODE_AUTHORITY);
			}
		}

	}

}
