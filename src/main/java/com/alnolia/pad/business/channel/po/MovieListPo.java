/*
 * Holds one page of a movie list response: the items and the paging figures itemsPerPage,
 * pageIndex, totalItems and totalPages, wrapped with an API version.
 */
package com.alnolia.pad.business.channel.po;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import java.util.ArrayList;

public class MovieListPo extends SelectableItem {

    public String apiVersion;

    public MovieListDataPo data;

    public static class MovieListDataPo extends SelectableItem {

	public ArrayList<MoviePo> items;

	public int itemsPerPage;

	public int pageIndex;

	public int totalItems;

	public int totalPages;
    }
}
