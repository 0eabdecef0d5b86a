package com.alnolia.pad.business.startup;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * 启动页信息
 * 
 */
public class StartupPo extends SelectableItem {

    /** 标题 */
    public String title;
    /** 描述 */
    public String description;
    /** 图片地址 */
    public String poster;
}
