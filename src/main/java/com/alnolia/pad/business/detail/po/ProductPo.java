/*
 * Holds one product's authorisation code and its address entries. ensureMap groups those entries
 * by episode number, so a caller can look up all qualities for one episode.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 授权对象PO
 */
public class ProductPo extends SelectableItem{

	/**数据请求成功*/
	public static final int SUCCESS = 0;

	/**授权不成功(无效的产品ID)*/
	public static final int IVALID_PRODUCT = 1;

	/**分集无播放权限(分集下无内容ID)*/
	public static final int NO_GCID = 2;

	/**产品ID*/
	public int productid;

	/**具体数据*/
	public AuthorityDataPo[] data;

	/**授权码*/
	public int rtn;

	/**分集下的播放地址*/
	private HashMap<Integer, List<AuthorityDataPo>> epMaps;

	/***
	 * @return 分集、清晰度
	 */
	public HashMap<Integer, List<AuthorityDataPo>> ensureMap() {
		List<AuthorityDataPo> list;
		// The map is built once and cached. If data is null or empty, nothing is built and null is
		// returned. Once the map exists, later changes to data are not reflected.
		if(epMaps == null && null != data && data.length > 0){
			int length = data.length;
			epMaps = new HashMap<Integer, List<AuthorityDataPo>>();
			AuthorityDataPo authorityDataPo;
			for(int i=0;i<length;i++){
				authorityDataPo = data[i];
				
				// Entries are grouped by subid in array order: subids 1, 1, 2 give {1: [a, b], 2:
				// [c]}. The put only re-stores an existing list, and is needed when a new list is
				// created.
				if(epMaps.containsKey(authorityDataPo.subid)){
					list = epMaps.get(authorityDataPo.subid);
				}else{
					list = new ArrayList<AuthorityDataPo>();
				}
				list.add(authorityDataPo);
				epMaps.put(authorityDataPo.subid, list);
			}
		}
		return epMaps;
	}

}
