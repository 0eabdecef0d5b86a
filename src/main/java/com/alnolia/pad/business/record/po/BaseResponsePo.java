/*
 * Common reply shape: code defaults to CODE_SUC, meaning success, and info carries a message; it
 * extends SelectableItem so it can sit in lists.
 */
package com.alnolia.pad.business.record.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class BaseResponsePo extends SelectableItem {

    public static final int CODE_SUC = 0;

    /**
     * <code>0</code>--successful
     */
    public int code = CODE_SUC;

    public String info;
}
