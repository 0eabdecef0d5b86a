/*
 * Holds the numeric volume id that StorageVolume keeps as JSON in storage.config.
 */
package com.alnolia.pad.business.download.storage;

import com.alnolia.pad.framework.data.SelectableItem;

public class StorageConfig  extends SelectableItem{
    public int id;
}
