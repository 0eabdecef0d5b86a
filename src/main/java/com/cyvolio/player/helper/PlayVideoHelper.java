/*
 * Prepares a video item's main part for playback and reports the outcome through an
 * IPlayVideoCallback. When the part has no play URLs, it fetches them over the network first. play
 * runs once until reset is called, and a reset while a request is in flight makes its result be
 * ignored. After a successful fetch the part's URL map is rebuilt and the item is refreshed, so
 * its quality matches the new set.
 */
package com.cyvolio.player.helper;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.player.constant.VideoFormat;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.data.Episode;
import com.cyvolio.player.data.Episode.Part;
import com.cyvolio.player.data.Episode.Part.UrlPart;
import com.cyvolio.player.data.IPlayerVideoItem;
import com.cyvolio.player.request.PlayerRequestManager;
import com.cyvolio.player.request.VodInfoPo;

import java.util.HashMap;

public class PlayVideoHelper {
	
	IPlayerVideoItem videoItem;
	private VideoFormat format;
	
	private boolean clearOnPlay = true;
	private final int maxRetries = 3;
	private Bundle extras;
	
	private int retryCount = 0;
	boolean started;
	
	public PlayVideoHelper(IPlayerVideoItem i, VideoFormat f) {
		videoItem = i;
		format = f;
	}
	
	public void setClearOnPlay(boolean need) {
		clearOnPlay = need;
	}
	
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	
	public void play(final PlayVideoHelper$IPlayVideoCallback callback) {
		// Repeated calls are ignored until reset clears the flag.
		if (started) {
			return;
		}
		started = true;
		if (videoItem != null && format != null && format != VideoFormat.UNKNOWN) {
			if (callback != null) {
				callback.onStart();
			}
		} else {
			if (callback != null) {
				callback.onUnsupported();
			}
			return;
		}
		
		final Episode.Part part = videoItem.getMainPart();
		
		// A part marked for refresh drops the item's quality state and its cached URLs, which
		// forces a new fetch below.
		if (clearOnPlay && part.needRefresh) {
			videoItem.play();
			part.getUrlParts().clear();
		}
		
		if (part.getUrlParts() == null || part.getUrlParts().isEmpty()) {
			// A request needs either a resource URL or both a title and a vodId, plus a request
			// token; otherwise onError receives -2 and no request is made.
			if ((!TextUtils.isEmpty(part.resourceUrl) || (!TextUtils.isEmpty(part.title) && !TextUtils.isEmpty(part.vodId)))
					&& !TextUtils.isEmpty(part.requestToken)) {
				PlayerRequestManager.getInstance().createCloudVodInfoTask(0, part.resourceUrl, part.title, part.vodId, part.requestToken,
						part.duration, format, extras, new PlayerRequestManager.OnRequestCallbackAdapter() {

							@Override
							public void onRequestFailed(int ret, VodInfoPo resultInfo, Bundle extras) {
								// Results that arrive after reset are dropped with no callback.
								if (!started) {
									return;
								}
								
								boolean ok = false;
								if (ret == 0 && resultInfo != null) {
									// Only missing metadata is filled in; values the part already
									// has are kept.
									if (part.fileSize <= 0) {
										part.fileSize = resultInfo.fileSize;
									}
									if (part.duration <= 0) {
										part.duration = resultInfo.duration;
									}
									if (TextUtils.isEmpty(part.title)) {
										part.title = resultInfo.title;
									}
									if (TextUtils.isEmpty(part.vodId)) {
										part.vodId = resultInfo.vodId;
									}
									
									if (resultInfo.playUrls != null && resultInfo.playUrls.size() >= 1) {
										HashMap<VideoQuality, Episode.Part.UrlPart> urls = new HashMap<VideoQuality, Episode.Part.UrlPart>();
										for (VodInfoPo.Play_Url url : resultInfo.playUrls) {
											if (url == null) {
												continue;
											}
											
											VideoQuality quality = VideoQuality.fromId(url.definition);
											// The first entry for each quality wins, so a later
											// entry with the same definition is skipped.
											if (urls.containsKey(quality)) {
												continue;
											}
											Episode.Part.UrlPart up = new Episode.Part.UrlPart();
											up.quality = quality;
											up.playUrl = url.url;
											up.name = url.name;
											up.size = url.size;
											// UrlPart.url receives the entry's format, while
											// playUrl receives its url; the item's availability,
											// download and title getters read url.
											up.url = url.format;
											up.qualityLevel = url.quality;
											urls.put(quality, up);
										}

										part.urlParts = urls;
										// refresh re-reads the new qualities and picks a quality
										// the part now offers.
										if (part.needRefresh) {
											videoItem.refresh();
										}
										ok = true;
									}
								}
								
								// Success needs ret 0, a result and at least one play URL; ret 0
								// with an empty list still reaches onError with 0.
								if (ok) {
									if (callback != null) {
										callback.onReady();
									}
								}
								else {
									if (callback != null) {
										callback.onError(ret);
									}
								}
							}
						});
			} else {
				if (callback != null) {
					callback.onError(-2);
				}
			}
		} else {
			// URLs already cached make onReady fire synchronously, with no request.
			if (callback != null) {
				callback.onReady();
			}
		}
	}
	
	public void reset() {
		started = false;
	}

}
