package com.alnolia.pad.support.manager;

/**
 * Static settings shared process-wide; the codes are held as int character values.
 */
public class ConstantManager {
    public static int firstCode = '\'';
    public static int secondCode = '9';
    public static boolean enabled = false;
}
