/*
 * Builds an EpisodeList from a nested Android Bundle: the outer bundle carries list-level values
 * and an episodes list, each episode bundle carries a parts list, and each part bundle may carry a
 * url-parts list. The public parse methods differ only in the stream type and two flags they pass
 * to parseEpisodeList, which walks the levels top-down and fills Episode, Part and UrlPart objects
 * field by field. EpisodeKeys holds the key strings read at every level. After a part's fields are
 * read, any missing gcid, cid or file size is filled from UrlParser's result for the part's origin
 * url.
 */
package com.cyvolio.player.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.display.UrlParser;

import java.util.List;

public class BundleEpisodeParser {

	/**
	 * Key strings read from the bundles at every nesting level; whatever writes the bundles must
	 * use exactly these strings, so changing a value makes the parser silently read defaults
	 * instead.
	 */
	public static class EpisodeKeys {
		public static String initEpisodeIndexKey;
		public static String initEpisodePartIndexKey;
		public static String episodesKey;
		public static String partsKey;
		public static String urlPartsKey;
		public static String episodeListTitleKey;
		public static String episodeListTypeKey;
		public static String episodeListUpdateInfoKey;
		public static String episodeListIsTrailerKey;
		public static String episodeTitleKey;
		public static String episodeLableKey;
		public static String movieIdKey;
		public static String subMovieIdKey;
		public static String fileNameKey;
		public static String durationKey;
		public static String sourceFromKey;
		public static String posterUrlKey;
		public static String originUrlKey;
		public static String originGcidKey;
		public static String originCidKey;
		public static String originFileSizeKey;
		public static String btNameKey;
		public static String btHashInfoKey;
		public static String btIndexKey;
		public static String targetUrlKey;
		public static String targetQualityKey;
		public static String targetGcidKey;
		public static String targetCidKey;
		public static String targetDurationKey;
		public static String targetFileSizeKey;
		public static String p2sUrlTypeKey;
		public static String needUpdateUrlPartsKey;
		public static String videoStreamKey;
		public static String movieTypeKey;
		public static String movieTitleKey;
		public static String productIdKey;
		public static String screenShotKey;
		public static String isDownloadableKey;
		public static String episodeDateKey;
		static {
			initEpisodeIndexKey = "init_episode_index";
			initEpisodePartIndexKey = "init_episode_part_index";
			episodesKey = "key_episodes";
			partsKey = "key_parts";
			urlPartsKey = "key_urlparts";
			episodeListTitleKey = "episode_list_title";
			episodeListTypeKey = "episode_list_type";
			episodeListUpdateInfoKey = "episode_list_updateinfo";
			episodeListIsTrailerKey = "episode_list_istrailer";
			episodeTitleKey = "episode_title";
			episodeLableKey = "episode_lable";
			movieIdKey = "movieid";
			subMovieIdKey = "sub_movieid";
			fileNameKey = "filename";
			durationKey = "duration";
			sourceFromKey = "source_from";
			posterUrlKey = "poster_url";
			originUrlKey = "origin_url";
			originGcidKey = "origin_gcid";
			originCidKey = "origin_cid";
			originFileSizeKey = "origin_filesize";
			btNameKey = "bt_name";
			btHashInfoKey = "bt_hashinfo";
			btIndexKey = "bt_index";
			targetUrlKey = "target_url";
			targetQualityKey = "target_quality";
			targetGcidKey = "target_gcid";
			targetCidKey = "target_cid";
			targetDurationKey = "target_duration";
			targetFileSizeKey = "target_filesize";
			p2sUrlTypeKey = "p2s_url_type";
			needUpdateUrlPartsKey = "need_update_url_parts";
			videoStreamKey = "video_stream";
			movieTypeKey = "movie_type";
			movieTitleKey = "movie_title";
			productIdKey = "product_id";
			screenShotKey = "screen_shot";
			isDownloadableKey = "is_downloadable";
			episodeDateKey = "episode_date";
		}
	}

	public static class PlaybackKeys {
		public static String moduleIdKey;
		public static String downloadTaskIdKey;
		public static String lastPlayPosKey;
		static {
			moduleIdKey = "module_id";
			downloadTaskIdKey = "download_task_id";
			lastPlayPosKey = "lastplaypos";
		}
	}
	
	/**
	 * The parser has no instance fields, so the single shared instance from getInstance works only
	 * on the arguments of each call.
	 */
	private BundleEpisodeParser() {
	}
	
	private static BundleEpisodeParser instance;
	
	public static BundleEpisodeParser getInstance() {
		if (instance == null) {
			instance = new BundleEpisodeParser();
		}
		
		return instance;
	}
	
	/**
	 * Network parts get their url parts read from the bundle and are marked as not needing a
	 * url-part update.
	 */
	public EpisodeList parseNetworkEpisodesWithUrlParts(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, false, true);
	}
	
	/**
	 * This and the following network variants mark every part as needing a url-part update and
	 * skip the url-parts lists, so no UrlPart is added to their parts here.
	 */
	public EpisodeList parseNetworkEpisodesVariant1(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
	}
	
	public EpisodeList parseNetworkEpisodesVariant2(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
	}
	
	public EpisodeList parseNetworkEpisodesVariant3(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
	}
	
	public EpisodeList parseNetworkEpisodesVariant4(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
	}
	
	public EpisodeList parseNetworkEpisodesVariant5(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
	}
	
	public EpisodeList parseNetworkEpisodesVariant6(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
	}
	
	public EpisodeList parseNetworkEpisodesVariant7(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
	}
	
	public EpisodeList parseNetworkEpisodesVariant8(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
	}
	
	/**
	 * Local variants read the url parts from the bundle and mark parts as not needing an update,
	 * like the network method above.
	 */
	public EpisodeList parseLocalEpisodesWithUrlPartsVariant1(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.LOCAL, false, true);
	}
	
	public EpisodeList parseLocalEpisodesWithUrlPartsVariant2(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.LOCAL, false, true);
	}
	
	public EpisodeList parseLocalEpisodesWithUrlPartsVariant3(Bundle bundle) {
		return parseEpisodeList(bundle, VideoStream.LOCAL, false, true);
	}
	
	/**
	 * Returns null when the outer bundle has no episodes list; otherwise returns a list whose
	 * episodes, parts and url parts follow the bundle order, with null bundles skipped at each
	 * level and absent keys read as Bundle defaults (null strings, 0 numbers, false flags).
	 */
	private EpisodeList parseEpisodeList(Bundle bundle, VideoStream videoStream, boolean needUpdateUrlParts, boolean parseUrlParts) {
		EpisodeList episodeList = null;
		// getParcelableArrayList gives null when the key is absent, which leaves episodeList null,
		// so callers get null rather than an empty list.
		List<Bundle> episodeBundleList = bundle.getParcelableArrayList(EpisodeKeys.episodesKey);
		if (episodeBundleList != null) {
			episodeList = new EpisodeList();
			
			String episodeListTitle = bundle.getString(EpisodeKeys.episodeListTitleKey);
			String episodeListType = bundle.getString(EpisodeKeys.episodeListTypeKey);
			boolean isDownloadable = bundle.getBoolean(EpisodeKeys.isDownloadableKey);
			String episodeListUpdateInfo = bundle.getString(EpisodeKeys.episodeListUpdateInfoKey);
			boolean episodeListIsTrailer = bundle.getBoolean(EpisodeKeys.episodeListIsTrailerKey);
			
			episodeList.mEpisodeListTitle = episodeListTitle;
			episodeList.mEpisodeListType = episodeListType;
			episodeList.mEpisodeListDownloadable = isDownloadable;
			episodeList.mEpisodeListUpdateInfo = episodeListUpdateInfo;
			episodeList.mEpisodeListIsTrailer = episodeListIsTrailer;
			
			Episode episode = null;
			// The single episode variable is replaced on each pass, so every added Episode is a
			// distinct object.
			for (Bundle episodeBundle : episodeBundleList) {
				if (episodeBundle == null) {
					continue;
				}
				
				episode = new Episode();
				
				String episodeTitle = episodeBundle.getString(EpisodeKeys.episodeTitleKey);
				String episodeLable = episodeBundle.getString(EpisodeKeys.episodeLableKey);
				String episodeDate = episodeBundle.getString(EpisodeKeys.episodeDateKey);
				
				episode.mEpisodeTitle = episodeTitle;
				episode.mEpisodeLable = episodeLable;
				episode.mEpisodeDate = episodeDate;
				
				// An episode whose bundle has no parts list is still added at the end of the loop,
				// just with no parts.
				List<Bundle> partBundleList = episodeBundle.getParcelableArrayList(EpisodeKeys.partsKey);
				if (partBundleList != null) {
					Episode.Part part = null;
					for (Bundle partBundle : partBundleList) {
						if (partBundle == null) {
							continue;
						}
						
						part = new Episode.Part();
						
						String movieId = partBundle.getString(EpisodeKeys.movieIdKey);
						String subMovieId = partBundle.getString(EpisodeKeys.subMovieIdKey);
						String fileName = partBundle.getString(EpisodeKeys.fileNameKey);
						// Long and int reads default to 0 when the key is missing; a zero file
						// size is what triggers the fallback lookup further down.
						long originDuration = partBundle.getLong(EpisodeKeys.durationKey);
						String sourceFrom = partBundle.getString(EpisodeKeys.sourceFromKey);
						String posterUrl = partBundle.getString(EpisodeKeys.posterUrlKey);
						String originUrl = partBundle.getString(EpisodeKeys.originUrlKey);
						String originGcid = partBundle.getString(EpisodeKeys.originGcidKey);
						String originCid = partBundle.getString(EpisodeKeys.originCidKey);
						long originFilesize = partBundle.getLong(EpisodeKeys.originFileSizeKey);
						String btName = partBundle.getString(EpisodeKeys.btNameKey);
						String btHashinfo = partBundle.getString(EpisodeKeys.btHashInfoKey);
						int btIndex = partBundle.getInt(EpisodeKeys.btIndexKey);
	
						int movieType = partBundle.getInt(EpisodeKeys.movieTypeKey);
						int productId = partBundle.getInt(EpisodeKeys.productIdKey);
						String movieTitle = partBundle.getString(EpisodeKeys.movieTitleKey);
						String screenShot = partBundle.getString(EpisodeKeys.screenShotKey);
						
						part.mMovieId = movieId;
						part.mSubMovieId = subMovieId;
						part.mFileName = fileName;
						part.mOriginDuration = originDuration;
						part.mSourceFrom = sourceFrom;
						part.mPosterUrl = posterUrl;
						part.mOriginUrl = originUrl;
						part.mOriginGcid = originGcid;
						part.mOriginCid = originCid;
						part.mOriginFileSize = originFilesize;
						part.mBtName = btName;
						part.mBtHashInfo = btHashinfo;
						part.mBtIndex = btIndex;
						// These two values come from the method arguments, not from the part
						// bundle, so every part in one parse shares them.
						part.mNeedUpdateUrlParts = needUpdateUrlParts;
						part.mVideoStream = videoStream;
	
						part.mMovieType = movieType;
						part.mProductId = productId;
						part.mMovieTitle = movieTitle;
						part.mScreenShot = screenShot;
						
						// When parseUrlParts is false any url-parts list in the bundle is ignored
						// entirely.
						if (parseUrlParts) {
							List<Bundle> urlPartsBundleList = partBundle.getParcelableArrayList(EpisodeKeys.urlPartsKey);
							if (urlPartsBundleList != null) {
								Episode.Part.UrlPart urlPart = null;
								for (Bundle urlPartBundle : urlPartsBundleList) {
									if (urlPartBundle == null) {
										continue;
									}
									
									urlPart = new Episode.Part.UrlPart();
									
									String targetUrl = urlPartBundle.getString(EpisodeKeys.targetUrlKey);
									int qualityId = urlPartBundle.getInt(EpisodeKeys.targetQualityKey);
									String targetGcid = urlPartBundle.getString(EpisodeKeys.targetGcidKey);
									String targetCid = urlPartBundle.getString(EpisodeKeys.targetCidKey);
									long targetDuration = urlPartBundle.getLong(EpisodeKeys.targetDurationKey);
									long targetFileSize = urlPartBundle.getLong(EpisodeKeys.targetFileSizeKey);
									boolean p2sUrlType = urlPartBundle.getBoolean(EpisodeKeys.p2sUrlTypeKey);
									
									// A url part is kept only when it has a non-empty target url
									// and fromId maps its id to a quality; for example a bundle
									// lacking target_quality reads id 0 and survives only if
									// fromId(0) is non-null, otherwise it is dropped without
									// notice.
									VideoQuality quality = VideoQuality.fromId(qualityId);
									if (!TextUtils.isEmpty(targetUrl) && quality != null) {
										urlPart.mTargetUrl = targetUrl;
										urlPart.mQuality = quality;
										urlPart.mTargetGcid = targetGcid;
										urlPart.mTargetCid = targetCid;
										urlPart.mTargetDuration = targetDuration;
										urlPart.mTargetFileSize = targetFileSize;
										urlPart.mP2SUrlType = p2sUrlType;
										
										part.addUrlPart(urlPart);
									}
								}
							}
						}
						
						// 缺少 gcid、cid 或文件大小时，从原始地址中解析补全
						if (TextUtils.isEmpty(part.mOriginGcid)
								|| TextUtils.isEmpty(part.mOriginCid)
								|| part.mOriginFileSize <= 0L) {
							// parseUrl runs once for all three fields and each inner check
							// overwrites only a field that is still empty or non-positive; for
							// example with a gcid present, no cid and size 0, the gcid is kept,
							// the cid becomes group and the size becomes code. A null parse result
							// leaves all three as read.
							UrlParser.ParsedUrl parsedUrl = UrlParser.parseUrl(part.mOriginUrl);
							if (parsedUrl != null) {
								if (TextUtils.isEmpty(part.mOriginGcid)) {
									part.mOriginGcid = parsedUrl.kind;
								}
								if (TextUtils.isEmpty(part.mOriginCid)) {
									part.mOriginCid = parsedUrl.group;
								}
								if (part.mOriginFileSize <= 0L) {
									part.mOriginFileSize = parsedUrl.code;
								}
							}
						}
						
						// Parts are added even when no url part passed the checks above.
						episode.addPart(part);
					}
				}
				episodeList.addEpisode(episode);
			}
		}
		return episodeList;
	}
}
