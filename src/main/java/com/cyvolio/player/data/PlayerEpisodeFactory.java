/*
 * Builds an EpisodeList from an Android Bundle in which a list bundle holds episode bundles, each
 * episode holds part bundles, and each part may hold url part bundles, all read by the keys in
 * PlayerEpisodeFactory$EpisodeParam. The public create methods run on a single lazily made
 * instance and only choose the VideoStream, whether parts are marked as trailers, and whether url
 * parts are parsed, then call parseEpisodeList. Null nested entries are skipped and invalid url
 * parts are dropped. A missing origin gcid, cid or size is filled from UrlParser when it can parse
 * the origin URL.
 */
package com.cyvolio.player.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.display.UrlParser;

import java.util.List;

public class PlayerEpisodeFactory {

    /**
     * Private so callers go through getInstance; the factory keeps no per-call state, so one
     * instance serves every parse.
     */
    private PlayerEpisodeFactory() {

    }

    private static PlayerEpisodeFactory instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PlayerEpisodeFactory getInstance() {
        if (null == instance) {
            instance = new PlayerEpisodeFactory();
        }
        return instance;
    }

    /**
     * Network episodes whose parts are not marked as trailers and whose url parts are parsed from
     * urlPartsKey.
     */
    public EpisodeList createNetworkEpisodes(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, false, true);
    }

    public EpisodeList createNetworkEpisodesB(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
    }
    
    public EpisodeList createNetworkEpisodesC(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
    }
    public EpisodeList createNetworkEpisodesD(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
    }
    public EpisodeList createNetworkEpisodesE(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
    }
    public EpisodeList createNetworkEpisodesF(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
    }
    public EpisodeList createNetworkEpisodesG(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
    }
    public EpisodeList createNetworkEpisodesH(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
    }
    public EpisodeList createNetworkEpisodesI(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.NETWORK, true, false);
    }
    
    /**
     * Local-stream episodes whose parts are not trailers and whose url parts are parsed; B and C
     * below pass the same arguments.
     */
    public EpisodeList createLocalEpisodes(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.LOCAL, false, true);
    }

    public EpisodeList createLocalEpisodesB(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.LOCAL, false, true);
    }
    
    
    public EpisodeList createLocalEpisodesC(final Bundle bundle) {
        return parseEpisodeList(bundle, VideoStream.LOCAL, false, true);
    }

    /**
     * Walks the bundle three levels deep and copies values into new Episode, Part and UrlPart
     * objects in input order. stream and isTrailer are set on every part whatever the bundle
     * holds, and isParseUrlParts decides whether the url part level is read at all.
     */
    private EpisodeList parseEpisodeList(final Bundle bundle,
            VideoStream stream, boolean isTrailer, boolean isParseUrlParts) {
        // Stays null when the bundle has no episodesKey list, so callers must handle a null
        // result; an empty list instead gives a non-null EpisodeList with no episodes.
        EpisodeList list = null;
        List<Bundle> episodes = bundle
                .getParcelableArrayList(PlayerEpisodeFactory$EpisodeParam.episodesKey);
        if (null != episodes) {
            list = new EpisodeList();
            String title = bundle.getString(PlayerEpisodeFactory$EpisodeParam.episodeListTitle);
            String type = bundle.getString(PlayerEpisodeFactory$EpisodeParam.episodeListType);
            // getBoolean returns false for a missing key, so absent flags mean not downloadable
            // and not a trailer list.
            boolean isDownloadable = bundle
                    .getBoolean(PlayerEpisodeFactory$EpisodeParam.isDownloadable);
            String updateInfo = bundle
                    .getString(PlayerEpisodeFactory$EpisodeParam.episodeListUpdateInfo);
            boolean episodeListIsTrailer = bundle
                    .getBoolean(PlayerEpisodeFactory$EpisodeParam.episodeListIsTrailer);
            list.title = title;
            list.type = type;
            list.isDownloadable = isDownloadable;
            list.updateInfo = updateInfo;
            list.isTrailer = episodeListIsTrailer;
            // Null entries are skipped, and an episode with no parts list is still added, empty.
            for (Bundle epItem : episodes) {
                if (epItem == null) {
                    continue;
                }
                Episode episode = new Episode();
                String episodeTitle = epItem
                        .getString(PlayerEpisodeFactory$EpisodeParam.episodeTitle);
                String episodeLable = epItem
                        .getString(PlayerEpisodeFactory$EpisodeParam.episodeLabel);
                String episodeDate = epItem.getString(PlayerEpisodeFactory$EpisodeParam.episodeDate);
                episode.mEpisodeTitle = episodeTitle;
                episode.mEpisodeLable = episodeLable;
                episode.mEpisodeDate = episodeDate;

                List<Bundle> parts = epItem
                        .getParcelableArrayList(PlayerEpisodeFactory$EpisodeParam.partsKey);
                if (null != parts) {
                    for (Bundle partItem : parts) {
                        if (partItem == null) {
                            continue;
                        }
                        Episode.Part part = new Episode.Part();
                        String movieId = partItem.getString(PlayerEpisodeFactory$EpisodeParam.movieId);
                        String subMovieId = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.subMovieId);
                        String fileName = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.fileName);
                        // A missing duration or file size reads as 0, and a size of 0 triggers the
                        // URL fallback below.
                        long duration = partItem.getLong(PlayerEpisodeFactory$EpisodeParam.duration,
                                0);     
                        String sourceFrom = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.sourceFrom);
                        String posterUrl = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.posterUrl);
                        String originUrl = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.originUrl);
                        String originGcid = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.originGcid);
                        String originCid = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.originCid);
                        long originFileSize = partItem.getLong(
                                PlayerEpisodeFactory$EpisodeParam.originFileSize, 0);
                        String btName = partItem.getString(PlayerEpisodeFactory$EpisodeParam.btName);
                        String btHashInfo = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.btHashInfo);
                        // getInt returns 0 for a missing btIndex, movieType or productId.
                        int btIndex = partItem.getInt(PlayerEpisodeFactory$EpisodeParam.btIndex);
                        int movieType = partItem.getInt(PlayerEpisodeFactory$EpisodeParam.movieType);
                        int productId = partItem.getInt(PlayerEpisodeFactory$EpisodeParam.productId);
                        String movieTitle = partItem
                                .getString(PlayerEpisodeFactory$EpisodeParam.movieTitle);
                        String screenShot = partItem.
                                getString(PlayerEpisodeFactory$EpisodeParam.screenShot);

                        part.movieId = movieId;
                        part.subMovieId = subMovieId;
                        part.fileName = fileName;
                        part.duration = duration;
                        part.partSource = sourceFrom;
                        part.partPosterUrl = posterUrl;
                        part.originUrl = originUrl;
                        part.originGcid = originGcid;
                        part.originCid = originCid;
                        part.originFileSize = originFileSize;
                        part.btFileName = btName;
                        part.btHash = btHashInfo;
                        part.btIndex = btIndex;
                        // This value comes from the create method, not from episodeListIsTrailer,
                        // which sets only list.isTrailer.
                        part.isTrailer = isTrailer;

                        part.stream = stream;
                        part.movieType = movieType;
                        part.productId = productId;
                        part.movieTitle = movieTitle;
                        part.screenShot = screenShot;

                        if (isParseUrlParts) {
                            // A url part is skipped when its URL is empty or when
                            // VideoQuality.getVideoQuality maps its quality code to null; the rest
                            // are added in bundle order.
                            List<Bundle> urlParts = partItem
                                    .getParcelableArrayList(PlayerEpisodeFactory$EpisodeParam.urlPartsKey);
                            if (null != urlParts) {
                                for (Bundle urlPartItem : urlParts) {
                                    if (urlPartItem == null) {
                                        continue;
                                    }
                                    Episode.Part.UrlPart urlPart = new Episode.Part.UrlPart();
                                    String targetUrl = urlPartItem
                                            .getString(PlayerEpisodeFactory$EpisodeParam.targetUrl);
                                    int targetQuality = urlPartItem
                                            .getInt(PlayerEpisodeFactory$EpisodeParam.targetQuality);
                                    String targetGcid = urlPartItem
                                            .getString(PlayerEpisodeFactory$EpisodeParam.targetGcid);
                                    String targetCid = urlPartItem
                                            .getString(PlayerEpisodeFactory$EpisodeParam.targetCid);
                                    // These getLong and getBoolean calls return 0 and false for
                                    // missing keys, and unlike the checks below they never reject
                                    // the url part.
                                    long targetDuration = urlPartItem
                                            .getLong(PlayerEpisodeFactory$EpisodeParam.targetDuration);
                                    long targetFileSize = urlPartItem
                                            .getLong(PlayerEpisodeFactory$EpisodeParam.targetFileSize);
                                    boolean p2sUrlType = urlPartItem
                                            .getBoolean(PlayerEpisodeFactory$EpisodeParam.p2sUrlType);
                                    VideoQuality quality = VideoQuality
                                            .getVideoQuality(targetQuality);
                                    if (TextUtils.isEmpty(targetUrl)
                                            || null == quality) {
                                        // target url or quality is invalid
                                        continue;
                                    }
                                    urlPart.targetUrl = targetUrl;
                                    urlPart.quality = quality;
                                    urlPart.targetGcid = targetGcid;
                                    urlPart.targetCid = targetCid;
                                    urlPart.duration = targetDuration;
                                    urlPart.fileSize = targetFileSize;
                                    urlPart.isP2SUrl = p2sUrlType;

                                    part.addUrlPart(urlPart);
                                }
                            }
                        }

                        // Any one missing origin value triggers a parse of originUrl, but only the
                        // missing fields are overwritten: a part with gcid and cid set and size 0
                        // keeps both ids and takes only the parsed code as its size.
                        if (TextUtils.isEmpty(part.originGcid)
                                || TextUtils.isEmpty(part.originCid)
                                || part.originFileSize <= 0) {
                            // parse url to get fields
                            UrlParser.ParsedUrl srcInfoPo = UrlParser.parseUrl(part
                                    .originUrl);
                            // When UrlParser returns null, the part keeps the values the bundle
                            // held and is still added.
                            if (null != srcInfoPo) {
                                if (TextUtils.isEmpty(part.originGcid)) {
                                    part.originGcid = srcInfoPo.kind;
                                }
                                if (TextUtils.isEmpty(part.originCid)) {
                                    part.originCid = srcInfoPo.group;
                                }
                                if (part.originFileSize <= 0) {
                                    part.originFileSize = srcInfoPo.code;
                                }
                            }
                        }
                        episode.addPart(part);
                    }
                }
                // Each non-null episode bundle becomes one episode, in order, even when all of its
                // parts were skipped.
                list.addEpisode(episode);
            }
        }

        return list;
    }

}
