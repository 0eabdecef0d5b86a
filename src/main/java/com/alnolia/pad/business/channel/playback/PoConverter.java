/*
 * Converts vip and detail-page data into the common CategoryPo, MovieListPo and EpisodeListPo
 * shapes that list and player code use. Every method is static and builds new objects, with no
 * state shared between calls. In this code CategoryLoader uses toCategoryPo, MovieListLoader uses
 * toMovieListPo and PlaybackLauncher uses toEpisodeListFromEvent; toEpisodeListFromAuthority
 * builds on toEpisodeListFromProduct.
 */
package com.alnolia.pad.business.channel.playback;

import com.alnolia.pad.business.channel.po.CategoryPo;
import com.alnolia.pad.business.channel.po.FilterPo;
import com.alnolia.pad.business.channel.po.MovieListPo;
import com.alnolia.pad.business.channel.po.VipCategoryPo;
import com.alnolia.pad.business.channel.po.VipMovieListPo;
import com.alnolia.pad.business.detail.po.AuthorityDataPo;
import com.alnolia.pad.business.detail.po.AuthorityPo;
import com.alnolia.pad.business.detail.po.FLVPo;
import com.alnolia.pad.business.detail.po.ProductPo;
import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.EpisodePo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PoConverter {

    /**
     * Returns null for a null input, which MovieListLoader reports as a failed load. Page index
     * and page size are not in the vip data and are taken from the request that was sent.
     */
    public static MovieListPo toMovieListPo(VipMovieListPo vipMovieListPo, int pageNo, int pageSize){
        if (vipMovieListPo == null) {
            return null;
        }
        
        MovieListPo moviePo = new MovieListPo();
        moviePo.data = new MovieListPo.MovieListDataPo();
        moviePo.data.totalItems = vipMovieListPo.data.totalNum;
        moviePo.data.pageIndex = pageNo;
        // Ceiling division: totalNum 85 with pageSize 42 gives 85 / 42 = 2 with remainder 1, so 3
        // pages; totalNum 84 gives exactly 2.
        moviePo.data.totalPages = vipMovieListPo.data.totalNum % pageSize == 0 ? vipMovieListPo.data.totalNum / pageSize : (vipMovieListPo.data.totalNum / pageSize + 1);
        moviePo.data.itemsPerPage = pageSize;
        moviePo.data.items = new ArrayList<MoviePo>(vipMovieListPo.data.movieResultList.length);
        

        for (int i = 0; i < vipMovieListPo.data.movieResultList.length; i++) {
            MoviePo sub = new MoviePo();
            VipMovieListPo.VipMoviePo sourceSub = vipMovieListPo.data.movieResultList[i];
            sub.id = sourceSub.movieId;
            sub.title = sourceSub.movieName;
            sub.attract = sourceSub.movieDesc;
            // The numeric vip score becomes the String form MoviePo carries.
            sub.score = String.valueOf(sourceSub.movieScore);
            sub.poster = sourceSub.image;
            sub.productId = sourceSub.productId;
            sub.type = sourceSub.productType;
            
            moviePo.data.items.add(sub);
        }
        
        return moviePo;
    }

    /**
     * Vip分类转成普通分类.
     */
    public static CategoryPo toCategoryPo(VipCategoryPo sourceCategory) {
        // Builds a fixed layout: an "order" entry from viewTypeList plus exactly three filters,
        // genre, area and year, from the matching vip lists.
        CategoryPo catagoryPo = new CategoryPo();
        catagoryPo.data = new CategoryPo.CatagoryData();
        catagoryPo.data.orders = new FilterPo();
        catagoryPo.data.orders.name = "order";
        catagoryPo.data.orders.label = "排序";
        // The array is sized to viewTypeList but only the first three view types are filled in, so
        // viewTypeList must hold at least three; the first becomes the default order.
        catagoryPo.data.orders.values = new FilterPo.NamedValue[sourceCategory.data.viewTypeList.length];
        
        catagoryPo.data.orders.values[0] = new FilterPo.NamedValue();
        catagoryPo.data.orders.values[0].label = sourceCategory.data.viewTypeList[0].name;
        // Ids are turned into strings so they can be passed directly as request parameter values.
        catagoryPo.data.orders.values[0].value = String.valueOf(sourceCategory.data.viewTypeList[0].id);
        catagoryPo.data.orders.values[0].defaults = true;
        
        catagoryPo.data.orders.values[1] =new FilterPo.NamedValue();
        catagoryPo.data.orders.values[1].label = sourceCategory.data.viewTypeList[1].name;
        catagoryPo.data.orders.values[1].value = String.valueOf(sourceCategory.data.viewTypeList[1].id);
        
        catagoryPo.data.orders.values[2] =new FilterPo.NamedValue();
        catagoryPo.data.orders.values[2].label = sourceCategory.data.viewTypeList[2].name;
        catagoryPo.data.orders.values[2].value = String.valueOf(sourceCategory.data.viewTypeList[2].id);
        

        catagoryPo.data.filters = new FilterPo[3];
        catagoryPo.data.filters[0] = new FilterPo();
        // The name "genre" is what MovieListLoader checks to send this filter as "category".
        catagoryPo.data.filters[0].name = "genre";
        catagoryPo.data.filters[0].label = "类型";
        catagoryPo.data.filters[0].values = new FilterPo.NamedValue[sourceCategory.data.movieTypeList.length];
        for (int i = 0; i < catagoryPo.data.filters[0].values.length; i++) {
            catagoryPo.data.filters[0].values[i] = new FilterPo.NamedValue();
            catagoryPo.data.filters[0].values[i].label = sourceCategory.data.movieTypeList[i].name;
            catagoryPo.data.filters[0].values[i].value = String.valueOf(sourceCategory.data.movieTypeList[i].id);
        }
        // The first value becomes the default only when the list is non-empty; the current index
        // is set to 0 either way.
        if (catagoryPo.data.filters[0].values.length > 0) {
            catagoryPo.data.filters[0].values[0].defaults = true;
        }
        catagoryPo.data.filters[0].setCurrentIndex(0);
        
        catagoryPo.data.filters[1] = new FilterPo();
        catagoryPo.data.filters[1].name = "area";
        catagoryPo.data.filters[1].label = "地区";
        catagoryPo.data.filters[1].values = new FilterPo.NamedValue[sourceCategory.data.movieAreaList.length];
        for (int i = 0; i < catagoryPo.data.filters[1].values.length; i++) {
            catagoryPo.data.filters[1].values[i] = new FilterPo.NamedValue();
            catagoryPo.data.filters[1].values[i].label = sourceCategory.data.movieAreaList[i].name;
            catagoryPo.data.filters[1].values[i].value = String.valueOf(sourceCategory.data.movieAreaList[i].id);
        }
        if (catagoryPo.data.filters[1].values.length > 0) {
            catagoryPo.data.filters[1].values[0].defaults = true;
        }
        catagoryPo.data.filters[1].setCurrentIndex(0);
        
        catagoryPo.data.filters[2] = new FilterPo();
        catagoryPo.data.filters[2].name = "year";
        catagoryPo.data.filters[2].label = "年份";
        catagoryPo.data.filters[2].values = new FilterPo.NamedValue[sourceCategory.data.movieYearList.length];
        for (int i = 0; i < catagoryPo.data.filters[2].values.length; i++) {
            catagoryPo.data.filters[2].values[i] = new FilterPo.NamedValue();
            catagoryPo.data.filters[2].values[i].label = sourceCategory.data.movieYearList[i].name;
            catagoryPo.data.filters[2].values[i].value = String.valueOf(sourceCategory.data.movieYearList[i].id);
        }
        if (catagoryPo.data.filters[2].values.length > 0) {
            catagoryPo.data.filters[2].values[0].defaults = true;
        }
        catagoryPo.data.filters[2].setCurrentIndex(0);
        
        return catagoryPo;
    }

    /**
     * Event转成EpisodeListPo.
     * 
     * @param type 影片类型
     */
    public static EpisodeListPo toEpisodeListFromEvent(RecommendEvent recommendeEvent, int type) {
        // Builds one episode per flv in the event; the list's label comes from the event title
        // while title stays null.
        EpisodeListPo episodeListPo = new EpisodeListPo();
        episodeListPo.id = recommendeEvent.id;
        episodeListPo.type = type;
        episodeListPo.title = null;
        episodeListPo.label = recommendeEvent.title;
        episodeListPo.displayType2 = 2;
        
        episodeListPo.episodes = new EpisodePo[recommendeEvent.flvs.length];
        for (int i = 0; i < episodeListPo.episodes.length; i++) {
            EpisodePo episodePo = new EpisodePo();
            FLVPo flv = recommendeEvent.flvs[i];
            // Each episode keeps its flv position as index and uses episode_title for both label
            // and title.
            episodePo.index = i;
            episodePo.label = flv.episode_title;
            episodePo.title = flv.episode_title;
            episodePo.parts = new EpisodePo.PartPo[1];
            EpisodePo.PartPo partPo = new EpisodePo.PartPo(1);
            partPo.index = 0;
            // Integer.valueOf throws NumberFormatException when movie_id is not a decimal integer,
            // which aborts the whole conversion.
            partPo.id = Integer.valueOf(flv.movie_id);
            EpisodePo.PartPo.UrlPo urlPo = new EpisodePo.PartPo.UrlPo();
            // Only the first URL of each flv is used, so each flv needs at least one entry in
            // urls; the episode gets one part holding that single URL.
            urlPo.profile = flv.urls[0].getDisplayLevel();
            urlPo.url = flv.urls[0].url_play;
            partPo.addURL(urlPo, 0);
            episodePo.parts[0] = partPo;
            
            episodeListPo.episodes[i] = episodePo;
        }
        
        return episodeListPo;
    }

    /**
     * Returns null when there is no product; otherwise only product[0] is converted, and title,
     * label and id come from sourcePo when it is given.
     */
    public static EpisodeListPo toEpisodeListFromAuthority(AuthorityPo authorityPo, EpisodeListPo sourcePo) {
        if (authorityPo == null || authorityPo.product == null || authorityPo.product.length <= 0) {
            return null;
        }

        EpisodeListPo episodeList = toEpisodeListFromProduct(sourcePo, authorityPo.product[0]);
        
        // Lists built from authority data are always marked not downloadable.
        episodeList.downloadable = false;
        if (sourcePo != null) {
            episodeList.title = sourcePo.title;
            episodeList.label = sourcePo.label;
            episodeList.id = sourcePo.id;
        }
        episodeList.productId = authorityPo.product[0].productid;

        return episodeList;
    }

    /**
     * Turns a product's URL map into episodes: each map key yields one episode with a single part,
     * and each AuthorityDataPo under that key adds one URL to the part. Returns null when
     * ensureMap returns null.
     */
    public static EpisodeListPo toEpisodeListFromProduct(EpisodeListPo source, ProductPo sourceProduct) {
        EpisodeListPo episodeList = null;
        HashMap<Integer, List<AuthorityDataPo>> productAllDataMap = sourceProduct.ensureMap();
        if(productAllDataMap != null) {
            Set<Integer> keySet = productAllDataMap.keySet();
            Iterator<Integer> iterator = keySet.iterator();
            int size = keySet.size();
            // Episode positions follow the iteration order of the key set, which for a HashMap is
            // not sorted by key.
            episodeList = new EpisodeListPo(size);
            for(int i = 0; iterator.hasNext(); i++) {
                EpisodePo episodePo = new EpisodePo(1);
                List<AuthorityDataPo> datas = productAllDataMap.get(iterator.next());  
                EpisodePo.PartPo partPo = new EpisodePo.PartPo(datas.size());
                for(int j = 0; j < datas.size(); j++) {
                    AuthorityDataPo data = datas.get(j);
                    EpisodePo.PartPo.UrlPo urlPo = new EpisodePo.PartPo.UrlPo();
                    urlPo.profile = data.getProfile();
                    urlPo.url = data.url;
                    partPo.addURL(urlPo, j);
                    // Assigned on every pass, so the part id ends up as the subid of the last
                    // entry; for a key holding entries a and b the id is b's subid.
                    partPo.id = data.subid;
                }
                
                // 从原剧集列表中取标题等信息补全EpisodePo
                if (source != null) {
                    // The part id is used to find the matching episode in the source list, which
                    // supplies its label, title and index; without a match those fields stay
                    // unset.
                    EpisodePo episode = source.getEpisodeByPartId(partPo.id);
                    if (episode != null) {
                        episodePo.label = episode.label;
                        episodePo.title = episode.title;
                        episodePo.index = episode.index;
                    }
                }
                episodePo.addPart(partPo, 0);
                episodeList.addEpisode(episodePo, i);
            }
        }
        return episodeList;
    }
}
