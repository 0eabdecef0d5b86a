/*
 * Startup data shape. StartupDataCallback reads only the first start_page entry's poster.
 */
package com.alnolia.pad.business.startup;

import com.alnolia.pad.framework.data.SelectableItem;

public class StartupResponsePo extends SelectableItem {
    /**
     * API 版本号
     */
    public String apiVersion;

    /**
     * 启动页信息列表
     */
    public StartupPo[] start_page;
    
}
