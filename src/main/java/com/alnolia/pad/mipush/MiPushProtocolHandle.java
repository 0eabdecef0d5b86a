/*
 * Dispatches a push-message URI by substring match on five prefixes: open a detail page, play a
 * short video, play a long video, open a topic, or open a web page. Each branch reads its query
 * parameters, applies defaults and checks, and launches the matching screen or MiPushPlayVideo
 * call; input that fails a check is ignored. The context is cast to MainActivity in each branch.
 */
package com.alnolia.pad.mipush;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.topic.SingleTopicActivity;
import com.alnolia.pad.framework.BaseWebFragment;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.support.manager.ConstantManager;

/**
 * 对小米push消息中跳转进行处理
 */
public class MiPushProtocolHandle {

	/**
	 * 处理消息协议
	 * @param protocol
	 */
	public static void handleProtocol(String protocol, Context context) {
		if (!TextUtils.isEmpty(protocol)) {
			Uri uri = Uri.parse(protocol);
			if (null != uri) {
				// Branches are tested in order with contains, so the first prefix found anywhere
				// in the string wins.
				if (protocol.contains("open://detail?")) {
					String movieTypeStr = uri.getQueryParameter("type");
					// A missing number defaults to 0; non-numeric text makes Integer.valueOf throw
					// NumberFormatException, which is not caught here.
					int mType = TextUtils.isEmpty(movieTypeStr) ? 0 : Integer.valueOf(movieTypeStr);
					// Detail pages and long videos need a type outside the video category; short
					// videos need one inside it.
					if (!ConstantManager.MovieType.isVideoCategory(mType)) {
						String movieIdStr = uri.getQueryParameter("movieid");
						int mId = TextUtils.isEmpty(movieIdStr) ? 0 : Integer.valueOf(movieIdStr);
						String title = uri.getQueryParameter("title");
						String productidStr = uri.getQueryParameter("productid");
						// mType >= 0 also passes for a missing type, which defaults to 0.
						if (mId > 0 && mType >= 0 && !TextUtils.isEmpty(title)) {
							int productId = TextUtils.isEmpty(productidStr) ? 0
									: Integer.valueOf(productidStr);
							// A positive productId marks the launch with "vip"; otherwise an empty
							// string is passed.
							DetailFragment.launch((MainActivity) context, mId, mType, title, productId,
									productId > 0 ? "vip" : "", 0);
						}
					}
				} else if (protocol.contains("play://shortvideo?")) {
					String movieTypeStr = uri.getQueryParameter("type");
					int mType = TextUtils.isEmpty(movieTypeStr) ? 0 : Integer.valueOf(movieTypeStr);
					if (ConstantManager.MovieType.isVideoCategory(mType)) {
						String movieIdStr = uri.getQueryParameter("movieid");
						int mId = TextUtils.isEmpty(movieIdStr) ? 0 : Integer.valueOf(movieIdStr);
						if (mId > 0) {
							String strEpisodeIndex = uri.getQueryParameter("episodeindex");
							int episodeIndex = TextUtils.isEmpty(strEpisodeIndex) ? 0
									: Integer.valueOf(strEpisodeIndex);

							String title = uri.getQueryParameter("title");
							// The title may be null here, unlike the detail branch, which requires
							// one.
							new MiPushPlayVideo((MainActivity) context).playShortVideo(mId, mType,
									episodeIndex, title);
						}
					}
				} else if (protocol.contains("play://longvideo?")) {
					String movieTypeStr = uri.getQueryParameter("type");
					int mType = TextUtils.isEmpty(movieTypeStr) ? 0 : Integer.valueOf(movieTypeStr);
					if (!ConstantManager.MovieType.isVideoCategory(mType)) {
						String movieIdstr = uri.getQueryParameter("movieid");
						int mId = TextUtils.isEmpty(movieIdstr) ? 0 : Integer.valueOf(movieIdstr);
						if (mId > 0) {
							String productIdstr = uri.getQueryParameter("productid");
							int productId = TextUtils.isEmpty(productIdstr) ? 0
									: Integer.valueOf(productIdstr);

							String strEpisodeIndex = uri.getQueryParameter("episodeindex");
							int episodeIndex = TextUtils.isEmpty(strEpisodeIndex) ? 0
									: Integer.valueOf(strEpisodeIndex);

							new MiPushPlayVideo((MainActivity) context).playMovie(mId, mType,
									productId, episodeIndex);
						}
					}
				} else if (protocol.contains("open://topics?")) {
					String topicIdstr = uri.getQueryParameter("topicid");
					// A topic id of "0" is treated the same as a missing one.
					if (!TextUtils.isEmpty(topicIdstr) && !topicIdstr.equals("0")) {
						SingleTopicActivity.launch((MainActivity) context, topicIdstr);
					}
				} else if (protocol.contains("open://web?")) {
					String webUrl = uri.getQueryParameter("url");
					String title = uri.getQueryParameter("title");
					if (!TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(title)) {
						Bundle bundle = new Bundle();
						// These keys carry the page URL and title into the web fragment's
						// arguments.
						bundle.putString("html_url", webUrl);
						bundle.putString("fragment_title", title);
						TransparentActivity.start((MainActivity) context, BaseWebFragment.class, bundle);
					}
				}
			}
		}
	}
	
}
