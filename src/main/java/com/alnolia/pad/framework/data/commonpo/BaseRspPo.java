/*
 * A plain two-field holder with no logic: data carries a loaded value and loadFailed marks a
 * failed load.
 */
package com.alnolia.pad.framework.data.commonpo;

/**
 * A response envelope: the data of a request, or loadFailed when it could not be had.
 */
public class BaseRspPo<T> {
    public boolean loadFailed;
    public T data;
}
