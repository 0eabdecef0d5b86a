package com.cyvolio.player.caption.subtitleFile;

/** A subtitle file format: its parser stores the file's lines as CaptionPo rows of one scid. */
public interface TimedTextFileFormat {

    /** Reads the file in the charset and saves its lines for the scid; false if it could not be read. */
    boolean parseFile(String path, String charset, String scid);
}
