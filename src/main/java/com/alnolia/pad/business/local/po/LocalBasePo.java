package com.alnolia.pad.business.local.po;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.d;

/**
 * Base model with timestamp columns shared by the local tables.
 */
public class LocalBasePo extends Model {

    @d(a = "updated_at")
    public long updatedAt;

    @d(a = "created_at")
    public long createdAt;

}
