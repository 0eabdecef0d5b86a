/*
 * Mutable status shared between a download task and the code writing its file.
 */
package com.alnolia.pad.business.update;

public class DownloadState {
    // 1 while downloading, 2 once aborted
    public int status = 1;
}
