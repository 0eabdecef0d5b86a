/*
 * Keeps the channel state that the request tasks share: the base URL, the channel type and the
 * last loaded category. ChannelDTask stores the category, and ChannelContentDTask reads all three
 * when it builds a list request.
 */
package com.alnolia.pad.business.channel.util;

import com.alnolia.pad.business.channel.po.CategoryPo;

/**
 * 保存频道请求的数据，包含baseUrl、Category及频道类型
 */
public class ChannelDataManager {
    public static ChannelDataManager instance;

    private String baseUrl;
    private CategoryPo category;
    
    private String channelType;
    
    /**
     * Creates the instance lazily on the first call; every later call returns the same one.
     */
    public static ChannelDataManager getInstance() {
        if (instance == null) {
            instance = new ChannelDataManager();
        }
        return instance;
    }
    public String getChannelType() {
        return channelType;
    }
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
    
    public void setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
    }
    
    public String getBaseUrl(){
        return baseUrl;
    }

    public CategoryPo getCategory() {
        return category;
    }
    public void setCategory(CategoryPo category) {
        this.category = category;
    }
    
    
}
