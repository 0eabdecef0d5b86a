/*
 * Names the Bundle keys that PlayerEpisodeFactory reads when it builds episode lists, grouped by
 * level: list, episode, part and url part.
 */
package com.cyvolio.player.data;

/**
 * The fields are public static but not final, so reassigning one changes the key that every later
 * parse looks up.
 */
public class PlayerEpisodeFactory$EpisodeParam {

	public static String initEpisodeIndex = "init_episode_index";
	public static String initEpisodePartIndex = "init_episode_part_index";
	/**
	 * episodesKey, partsKey and urlPartsKey name the nested Bundle lists; the other keys name
	 * values inside those bundles.
	 */
	public static String episodesKey = "key_episodes";

	public static String partsKey = "key_parts";
	public static String urlPartsKey = "key_urlparts";

	/**
	 * These keys, along with isDownloadable, are read from the top-level bundle and copied onto
	 * the EpisodeList.
	 */
	public static String episodeListTitle = "episode_list_title";
	public static String episodeListType = "episode_list_type";
	public static String episodeListUpdateInfo = "episode_list_updateinfo";
	public static String episodeListIsTrailer = "episode_list_istrailer";

	/**
	 * These keys and episodeDate are read from each episode bundle.
	 */
	public static String episodeTitle = "episode_title";
	public static String episodeLabel = "episode_lable";
	/**
	 * The keys from movieId through btIndex are read from each part bundle, along with movieType,
	 * productId, movieTitle and screenShot below.
	 */
	public static String movieId = "movieid";
	public static String subMovieId = "sub_movieid";
	public static String fileName = "filename";
	public static String duration = "duration";
	public static String sourceFrom = "source_from";
	public static String posterUrl = "poster_url";
	public static String originUrl = "origin_url";
	public static String originGcid = "origin_gcid";
	public static String originCid = "origin_cid";
	public static String originFileSize = "origin_filesize";
	public static String btName = "bt_name";
	public static String btHashInfo = "bt_hashinfo";
	public static String btIndex = "bt_index";

	/**
	 * These keys are read from each url part bundle, and only when url parts are parsed.
	 */
	public static String targetUrl = "target_url";
	public static String targetQuality = "target_quality";
	public static String targetGcid = "target_gcid";
	public static String targetCid = "target_cid";
	public static String targetDuration = "target_duration";
	public static String targetFileSize = "target_filesize";
	public static String p2sUrlType = "p2s_url_type";

	public static String needUpdateUrlParts = "need_update_url_parts";

	public static String videoStream = "video_stream";
	public static String movieType = "movie_type";
	public static String movieTitle = "movie_title";
	public static String productId = "product_id";
	public static String screenShot = "screen_shot";
	public static String isDownloadable = "is_downloadable";

	public static String episodeDate = "episode_date";
}
