/*
 * Selectable update record with a type code, the latest version's download URL and name, and a
 * list of change strings.
 */
package com.alnolia.pad.business.update;

import com.alnolia.pad.framework.data.SelectableItem;

public class UpdateInfoPo extends SelectableItem {    
    public int         type;
    public String      latestUrl; /* 最新版本的下载地址 */
    public String      latestVersion;  /* 最新版本的版本名称 */
    public String[]    changes;
}
