/*
 * Plain pair of name and value strings with public fields.
 */
package com.alnolia.pad.business.update;

public class NameValuePair {
    public String name;
    public String value;
}
