/*
 * Holds one file from a torrent's file list: its index, its name, its size and the pitchon choice
 * flag.
 */
package com.cyvolio.common.lixian;

/** One file of a torrent. */
public class XLLX_BTFILE {
    public int fileindex;
    public String filename;
    public long filesize;
    /** 1 when chosen for download */
    public int pitchon;
}
