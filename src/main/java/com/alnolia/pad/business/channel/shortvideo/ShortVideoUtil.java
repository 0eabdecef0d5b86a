/*
 * Converts server response objects into the list, filter and episode objects the pad screens use.
 * convertVipMovieList and convertCategory map VIP listing and category responses onto MovieListPo
 * and CategoryPo. convertRecommendEvent turns a recommendation response into an EpisodeListPo with
 * one URL per episode. fromAuthority and mergeProduct rebuild an episode list from a product's URL
 * map, keeping titles and labels from an existing list where part ids match. All methods are
 * static and keep no state.
 */
package com.alnolia.pad.business.channel.shortvideo;

import com.alnolia.pad.business.channel.po.CategoryPo;
import com.alnolia.pad.business.channel.po.CategoryPo.CatagoryData;
import com.alnolia.pad.business.channel.po.FilterPo;
import com.alnolia.pad.business.channel.po.FilterPo.NamedValue;
import com.alnolia.pad.business.channel.po.MovieListPo;
import com.alnolia.pad.business.channel.po.MovieListPo.MovieListDataPo;
import com.alnolia.pad.business.channel.po.VipCategoryPo;
import com.alnolia.pad.business.channel.po.VipMovieListPo;
import com.alnolia.pad.business.channel.po.VipMovieListPo.VipMoviePo;
import com.alnolia.pad.business.detail.po.AuthorityDataPo;
import com.alnolia.pad.business.detail.po.AuthorityPo;
import com.alnolia.pad.business.detail.po.FLVPo;
import com.alnolia.pad.business.detail.po.ProductPo;
import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo.PartPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo.PartPo.UrlPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShortVideoUtil {
    public ShortVideoUtil() {

    }

    /**
     * Returns null for a null input; otherwise data and movieResultList must be present. The page
     * count rounds up: 25 items with limit 10 give 3 pages and 20 give 2, while a limit of 0
     * throws ArithmeticException.
     */
    public static MovieListPo convertVipMovieList(VipMovieListPo vipListPo, int pageIndex, int limit) {
        MovieListPo movieListPo = null;
        if (vipListPo == null) {
            return movieListPo;
        }

        movieListPo = new MovieListPo();
        movieListPo.data = new MovieListPo.MovieListDataPo();
        movieListPo.data.totalItems = vipListPo.data.totalNum;
        movieListPo.data.pageIndex = pageIndex;
        movieListPo.data.totalPages = vipListPo.data.totalNum % limit == 0 ? vipListPo.data.totalNum / limit
                : (vipListPo.data.totalNum / limit) + 1;
        movieListPo.data.itemsPerPage = limit;

        ArrayList<MoviePo> moviePoList = new ArrayList<MoviePo>(vipListPo.data.movieResultList.length);
        // Each VIP item becomes one MoviePo in the same order; the numeric score becomes its
        // decimal string, and productType becomes the movie type.
        for (int i = 0; i < vipListPo.data.movieResultList.length; i++) {
            MoviePo moviePo = new MoviePo();
            VipMovieListPo.VipMoviePo vipMoviePo = vipListPo.data.movieResultList[i];
            moviePo.id = vipMoviePo.movieId;
            moviePo.title = vipMoviePo.movieName;
            moviePo.attract = vipMoviePo.movieDesc;
            moviePo.score = String.valueOf(vipMoviePo.movieScore);
            moviePo.poster = vipMoviePo.image;
            moviePo.productId = vipMoviePo.productId;
            moviePo.type = vipMoviePo.productType;
            moviePoList.add(moviePo);
        }
        movieListPo.data.items = moviePoList;
        return movieListPo;

    }

    /**
     * Expects at least three viewTypeList entries, because the sort filter reads indexes 0 to 2
     * with no length check; a shorter list throws ArrayIndexOutOfBoundsException.
     */
    public static CategoryPo convertCategory(VipCategoryPo vipCategoryPo) {
        CategoryPo categoryPo = new CategoryPo();
        categoryPo.data = new CategoryPo.CatagoryData();

        categoryPo.data.orders = new FilterPo();
        categoryPo.data.orders.name = "order";
        categoryPo.data.orders.label = "排序";
        // The sort filter always has exactly three options, and the first is marked as the
        // default.
        categoryPo.data.orders.values = new FilterPo.NamedValue[3];

        categoryPo.data.orders.values[0] = new FilterPo.NamedValue();
        categoryPo.data.orders.values[0].label = vipCategoryPo.data.viewTypeList[0].name;
        categoryPo.data.orders.values[0].value = String.valueOf(vipCategoryPo.data.viewTypeList[0].id);
        categoryPo.data.orders.values[0].defaults = true;

        categoryPo.data.orders.values[1] = new FilterPo.NamedValue();
        categoryPo.data.orders.values[1].label = vipCategoryPo.data.viewTypeList[1].name;
        categoryPo.data.orders.values[1].value = String.valueOf(vipCategoryPo.data.viewTypeList[1].id);

        categoryPo.data.orders.values[2] = new FilterPo.NamedValue();
        categoryPo.data.orders.values[2].label = vipCategoryPo.data.viewTypeList[2].name;
        categoryPo.data.orders.values[2].value = String.valueOf(vipCategoryPo.data.viewTypeList[2].id);

        // Three filters in the fixed order genre, area and year; each copies name as the label and
        // id, as a string, as the value from its own source list.
        categoryPo.data.filters = new FilterPo[3];
        categoryPo.data.filters[0] = new FilterPo();
        categoryPo.data.filters[0].name = "genre";
        categoryPo.data.filters[0].label = "类型";
        categoryPo.data.filters[0].values = new FilterPo.NamedValue[vipCategoryPo.data.movieTypeList.length];

        for (int i = 0; i < categoryPo.data.filters[0].values.length; i++) {
            categoryPo.data.filters[0].values[i] = new FilterPo.NamedValue();
            categoryPo.data.filters[0].values[i].label = vipCategoryPo.data.movieTypeList[i].name;
            categoryPo.data.filters[0].values[i].value = String.valueOf(vipCategoryPo.data.movieTypeList[i].id);
        }

        // An empty source list leaves no default option, but setCurrentIndex(0) is still called
        // below.
        if (categoryPo.data.filters[0].values.length > 0) {
            categoryPo.data.filters[0].values[0].defaults = true;
        }
        categoryPo.data.filters[0].setCurrentIndex(0);

        categoryPo.data.filters[1] = new FilterPo();
        categoryPo.data.filters[1].name = "area";
        categoryPo.data.filters[1].label = "地区";
        categoryPo.data.filters[1].values = new FilterPo.NamedValue[vipCategoryPo.data.movieAreaList.length];

        for (int i = 0; i < categoryPo.data.filters[1].values.length; i++) {
            categoryPo.data.filters[1].values[i] = new FilterPo.NamedValue();
            categoryPo.data.filters[1].values[i].label = vipCategoryPo.data.movieAreaList[i].name;
            categoryPo.data.filters[1].values[i].value = String.valueOf(vipCategoryPo.data.movieAreaList[i].id);
        }
        if (categoryPo.data.filters[1].values.length > 0) {
            categoryPo.data.filters[1].values[0].defaults = true;
        }

        categoryPo.data.filters[1].setCurrentIndex(0);

        categoryPo.data.filters[2] = new FilterPo();
        categoryPo.data.filters[2].name = "year";
        categoryPo.data.filters[2].label = "年份";
        categoryPo.data.filters[2].values = new FilterPo.NamedValue[vipCategoryPo.data.movieYearList.length];

        for (int i = 0; i < categoryPo.data.filters[2].values.length; i++) {
            categoryPo.data.filters[2].values[i] = new FilterPo.NamedValue();
            categoryPo.data.filters[2].values[i].label = vipCategoryPo.data.movieYearList[i].name;
            categoryPo.data.filters[2].values[i].value = String.valueOf(vipCategoryPo.data.movieYearList[i].id);
        }
        if (categoryPo.data.filters[2].values.length > 0) {
            categoryPo.data.filters[2].values[0].defaults = true;
        }
        categoryPo.data.filters[2].setCurrentIndex(0);
        return categoryPo;
    }

    /**
     * Builds one episode per FLV entry, indexed from 0 in array order. Each episode has a single
     * part carrying only the first URL of its entry, so an entry with an empty urls array throws
     * ArrayIndexOutOfBoundsException. The list label comes from event.title, while the list title
     * is left null.
     */
    public static EpisodeListPo convertRecommendEvent(RecommendEvent event, int contentType) {
        EpisodeListPo episodeListPo = new EpisodeListPo();
        episodeListPo.id = event.id;
        episodeListPo.type = contentType;
        episodeListPo.title = null;
        episodeListPo.label = event.title;
        episodeListPo.displayType2 = 2;
        episodeListPo.episodes = new EpisodePo[event.flvs.length];

        for (int i = 0; i < episodeListPo.episodes.length; i++) {
            EpisodePo episodePo = new EpisodePo();
            FLVPo flvPo = event.flvs[i];

            episodePo.index = i;
            episodePo.label = flvPo.episode_title;
            episodePo.title = flvPo.episode_title;

            episodePo.parts = new EpisodePo.PartPo[1];
            EpisodePo.PartPo partPo = new EpisodePo.PartPo(1);
            partPo.index = 0;
            partPo.id = Integer.valueOf(flvPo.movie_id);

            EpisodePo.PartPo.UrlPo urlPo = new EpisodePo.PartPo.UrlPo();
            urlPo.profile = flvPo.urls[0].getDisplayLevel();
            urlPo.url = flvPo.urls[0].url_play;
            partPo.addURL(urlPo, 0);

            episodePo.parts[0] = partPo;
            episodeListPo.episodes[i] = episodePo;
        }
        return episodeListPo;
    }

    /**
     * Returns null unless the authority has at least one product, and uses only the first product.
     * The merged list is marked not downloadable, takes title, label and id from the given list
     * when one is passed, and takes its productId from that product.
     */
    public static EpisodeListPo fromAuthority(AuthorityPo authorityPo, EpisodeListPo episodeListPo) {
        EpisodeListPo episodeList = null;

        if (authorityPo != null && authorityPo.product != null && authorityPo.product.length > 0) {

            episodeList = mergeProduct(episodeListPo, authorityPo.product[0]);
            episodeList.downloadable = false;
            if (episodeListPo != null) {
                episodeList.title = episodeListPo.title;
                episodeList.label = episodeListPo.label;
                episodeList.id = episodeListPo.id;
            }
            episodeList.productId = authorityPo.product[0].productid;
        }

        return episodeList;
    }

    /**
     * Each key of the product map becomes one episode holding a single part, and that part holds
     * every URL listed under the key at its list position. Episodes are placed in HashMap
     * iteration order, which need not follow key order. Returns null when ensureMap returns null.
     */
    public static EpisodeListPo mergeProduct(EpisodeListPo episodeListPo, ProductPo productPo) {
        HashMap<Integer, List<AuthorityDataPo>> productMap = productPo.ensureMap();
        EpisodeListPo episodeList = null;

        if (productMap != null) {
            Set<Integer> keys = productMap.keySet();
            Iterator<Integer> iterator = keys.iterator();
            episodeList = new EpisodeListPo(keys.size());
            int index = 0;
            while (iterator.hasNext()) {
                Integer integer = iterator.next();
                EpisodePo episodePo = new EpisodePo(1);
                List<AuthorityDataPo> authorityList = productMap.get(integer);
                EpisodePo.PartPo partPo = new EpisodePo.PartPo(authorityList.size());
                for (int i = 0; i < authorityList.size(); i++) {
                    AuthorityDataPo authorityPo = authorityList.get(i);
                    EpisodePo.PartPo.UrlPo urlPo = new EpisodePo.PartPo.UrlPo();
                    urlPo.profile = authorityPo.getProfile();
                    urlPo.url = authorityPo.url;
                    partPo.addURL(urlPo, i);
                    // Reassigned on every pass, so the part id ends up as the subid of the last
                    // entry in the list.
                    partPo.id = authorityPo.subid;
                }
                if (episodeListPo != null) {
                    // Label, title and index are copied only when the given list has an episode
                    // with this part id; otherwise they keep EpisodePo's defaults.
                    EpisodePo episodeTemp = episodeListPo.getEpisodeByPartId(partPo.id);
                    if (episodeTemp != null) {
                        episodePo.label = episodeTemp.label;
                        episodePo.title = episodeTemp.title;
                        episodePo.index = episodeTemp.index;
                    }
                }
                episodePo.addPart(partPo, 0);
                episodeList.addEpisode(episodePo, index);
                index++;
            }
        }

        return episodeList;
    }

}
