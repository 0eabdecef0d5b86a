/*
 * Public-field record extending SelectableItem that holds a return code, free and total day
 * counts, and two flags; isGetMore starts false.
 */
package com.alnolia.pad.business.user.data;

import com.alnolia.pad.framework.data.SelectableItem;

public class ExpericeDaysPo extends SelectableItem {
    public String XL_LocationProtocol;
    public String Command_id;
    public int rtn_code;
    public int free_days;
    public int total_days;
    public int is_first_use;
    public boolean isGetMore = false;
}
