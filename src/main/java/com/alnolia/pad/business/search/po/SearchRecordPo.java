/*
 * A row of the searchRecord table, mapped by Sprinkles. The search text itself is the key, and
 * updateTime holds the epoch milliseconds used for ordering.
 */
package com.alnolia.pad.business.search.po;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

@Table("searchRecord")
public class SearchRecordPo extends Model {

    @Key
    @Column("record")
    public String record;

    @Column("updateTime")
    public long updateTime;
}
