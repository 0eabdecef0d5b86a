/*
 * Shared Sprinkles model base that adds the updated_at and created_at long columns.
 */
package com.alnolia.pad.business.local.po;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.Column;

public class LocalBasePo extends Model {

    @Column("updated_at")
    public long updatedAt;

    @Column("created_at")
    public long createdAt;

}
