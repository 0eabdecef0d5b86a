/*
 * One page of search results, holding the paging totals, the matching items, the counts per
 * category and the result groups.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import java.util.ArrayList;
import java.util.List;

public class SearchListPo extends SelectableItem {
    public int totalPages;
    public int totalItems;
    public int itemsPerPage;
    public int pageIndex;
    public ArrayList<MoviePo> items;
    public SearchTypePo typeNums; // 分类的数量
    public List<SearchGroupPo> groups;
}
