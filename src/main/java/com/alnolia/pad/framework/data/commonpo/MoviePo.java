/*
 * Holds movie details from the detail service, plus static builders for that service's detail,
 * episode and recommendation request URLs and for full poster URLs. All three request builders go
 * through one private buildUrl, which fills in the API template and adds the VIP flag.
 */
package com.alnolia.pad.framework.data.commonpo;

import com.alnolia.pad.business.detail.po.FLVPo;
import com.alnolia.pad.framework.data.SelectableItem;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 影片信息, as the detail service returns it; the URL builders name that service's requests.
 */
public class MoviePo extends SelectableItem implements Serializable {

    private static final String API_URL = "http://api.video-service.example/api.php?movieid=%d&type=%d&mod=%s&os=apad";
    private static final String POSTER_URL = "http://images.media.example/gallery%s";

    public int id;
    public int type;
    public int productId;
    public String title;
    public String label;
    public int layoutType;
    public String score;
    public String intro;
    public String singleIntro;
    public String attract;
    public String bitrate;
    public String poster;
    public String area;
    public String year;
    public List<String> actors;
    public List<String> directors;
    public List<String> tags;
    public int episodeCount;
    public int totalEpisodeCount;
    public String versionInfo;
    /** 1: episodes listed by month (variety shows) */
    public int displayType2;
    public boolean downloadable;
    public boolean isTrailer;
    /** "vip" for the VIP channel's movies */
    public String is_vip;
    public float price;
    /** the play links of a short clip */
    public FLVPo flvs;

    /**
     * Here the parameters come type first, while the other builders take movieId first.
     */
    public static String getDetailUrlFromId(int type, int movieId, boolean vip) {
        return buildUrl(movieId, type, "detail", vip);
    }

    public static String getEpisodesUrlFromId(int movieId, int type, boolean vip) {
        return buildUrl(movieId, type, "episode", vip);
    }

    public static String getMovieRecommendUrl(int movieId, int type) {
        return buildUrl(movieId, type, "recommend", false);
    }

    private static String buildUrl(int movieId, int type, String mod, boolean vip) {
        // Locale.US keeps the numbers in ASCII digits. Example: movieId 42, type 1, mod "episode"
        // and vip true fill in movieid=42, type=1 and mod=episode, then append "&vip=1".
        return String.format(Locale.US, API_URL, movieId, type, mod) + (vip ? "&vip=1" : "");
    }

    /**
     * A poster given as a path lies on the image server; a full URL is kept as it is.
     */
    public static String getPosterUrl(String poster, int type) {
        // Null comes back as null. Anything starting with "http", https included, is taken as a
        // full URL.
        if (poster == null || poster.startsWith("http")) {
            return poster;
        }
        // A missing leading slash is added, so "a.jpg" and "/a.jpg" both become the gallery path
        // ending in "/a.jpg".
        return String.format(Locale.US, POSTER_URL, poster.startsWith("/") ? poster : "/" + poster);
    }

    public String getPosterUrl() {
        return getPosterUrl(poster, type);
    }
}
