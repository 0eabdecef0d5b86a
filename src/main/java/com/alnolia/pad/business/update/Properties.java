/*
 * A plain name and value pair with public mutable fields and no behaviour.
 */
package com.alnolia.pad.business.update;

public class Properties {
    public String name;

    public String value;
}
