/*
 * Dispatches a content URI string to a screen or a player by matching a scheme and host prefix,
 * then reading query parameters. Numeric parameters default to 0 when absent or empty. The type
 * parameter, tested with isSpecialChannel, decides which path applies: detail and long video need
 * a non-special type, and short video needs a special one. The detail, short-video, long-video and
 * topic routes cast the context to MainActivity, so callers must pass one for those.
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
import com.alnolia.pad.support.config.ChannelConstants;

public class UriRouter {

    public static void route(String uriString , Context context) {
        if (!TextUtils.isEmpty(uriString)) {
            Uri uri = Uri.parse(uriString);
            if (uri != null) {
                // Prefixes are matched as substrings in this order, and only the first matching
                // branch runs.
                if (uriString.contains("open://detail?")) {
                    String realTypeStr = uri.getQueryParameter("type");
                    // Integer.valueOf throws NumberFormatException on non-numeric text such as
                    // "abc", and nothing here catches it.
                    int realType = (TextUtils.isEmpty(realTypeStr) ? 0 : Integer.valueOf(realTypeStr));
                    if (!ChannelConstants.ChannelTable.isSpecialChannel(realType)) {
                        String movieIdStr = uri.getQueryParameter("movieid");
                        int movieId = ((TextUtils.isEmpty(movieIdStr) ? 0 : Integer.valueOf(movieIdStr)));
                        String title = uri.getQueryParameter("title");
                        String productIdStr = uri.getQueryParameter("productid");
                        int productId = 0;
                        // Requires a positive id, a non-negative type and a title. A positive
                        // productid marks the launch as "vip", for example productid=5 gives
                        // "vip", while an absent one gives 0 and "".
                        if (movieId > 0 && realType >= 0 && !TextUtils.isEmpty(title)) {
                            productId = (TextUtils.isEmpty(productIdStr) ? 0 : Integer.valueOf(productIdStr));
                            DetailFragment.launch((MainActivity) context, movieId, realType, title, productId, productId > 0 ? "vip" : "", 0);
                        }
                    }
                } else if (uriString.contains("play://shortvideo?")) {
                    String realTypeStr = uri.getQueryParameter("type");
                    int realType = (TextUtils.isEmpty(realTypeStr) ? 0 : Integer.valueOf(realTypeStr));
                    if (ChannelConstants.ChannelTable.isSpecialChannel(realType)) {
                        String movieIdStr = uri.getQueryParameter("movieid");
                        int movieId = ((TextUtils.isEmpty(movieIdStr) ? 0 : Integer.valueOf(movieIdStr)));
                        if (movieId > 0) {
                            String episodeIndexStr = uri.getQueryParameter("episodeindex");
                            int episodeIndex = (TextUtils.isEmpty(episodeIndexStr) ? 0 : Integer.valueOf(episodeIndexStr));
                            String title = uri.getQueryParameter("title");
                            // A new DetailPlayer is built per route, and its handler binds to the
                            // calling thread's looper.
                            DetailPlayer detailPlayer = new DetailPlayer((MainActivity) context);
                            detailPlayer.playShortVideo(movieId, realType, episodeIndex, title);
                        }
                    }
                } else if (uriString.contains("play://longvideo?")) {
                    String realTypeStr = uri.getQueryParameter("type");
                    int realType = (TextUtils.isEmpty(realTypeStr) ? 0 : Integer.valueOf(realTypeStr));
                    if (!ChannelConstants.ChannelTable.isSpecialChannel(realType)) {
                        String movieIdStr = uri.getQueryParameter("movieid");
                        int movieId = ((TextUtils.isEmpty(movieIdStr) ? 0 : Integer.valueOf(movieIdStr)));
                        if (movieId > 0) {
                            String productIdStr = uri.getQueryParameter("productid");
                            int productId = (TextUtils.isEmpty(productIdStr) ? 0 : Integer.valueOf(productIdStr));
                            String episodeIndexStr = uri.getQueryParameter("episodeindex");
                            int episodeIndex = (TextUtils.isEmpty(episodeIndexStr) ? 0 : Integer.valueOf(episodeIndexStr));
                            DetailPlayer detailPlayer = new DetailPlayer((MainActivity) context);
                            detailPlayer.startLoading(movieId, realType, productId, episodeIndex);
                        }
                    }
                }else if (uriString.contains("open://topics?")) {
                    String topicId = uri.getQueryParameter("topicid");
                    // A topic id of "0" is treated the same as a missing one.
                    if(!TextUtils.isEmpty(topicId)&&!topicId.equals("0")){
                        SingleTopicActivity.launch((MainActivity)context, topicId);
                    }
                } else if (uriString.contains("open://web?")) {
                    String url = uri.getQueryParameter("url");
                    String title = uri.getQueryParameter("title");
                    if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(title)){
                        // These bundle keys are the arguments handed to BaseWebFragment through
                        // TransparentActivity, and both url and title must be non-empty.
                        Bundle bundle = new Bundle();
                        bundle.putString("html_url", url);
                        bundle.putString("fragment_title", title);
                        TransparentActivity.start(context, BaseWebFragment.class, bundle);
                    }
                }
                
            }

        }
      
    }
}
