/*
 * Decodes the file in the given charset and walks its lines. A time line opens a CaptionPo, the
 * following text lines join with "<br />", and each block is saved when a blank line, the next
 * time line or the end of the file closes it. All rows share one Transaction, and an unknown
 * charset returns false.
 */
package com.cyvolio.player.caption.subtitleFile;

import com.alnolia.logging.Log;
import com.cyvolio.player.caption.data.CaptionPo;

import java.io.UnsupportedEncodingException;

import se.emilsjolander.sprinkles.Transaction;

/**
 * SubRip (.srt): blocks of a number, a "hh:mm:ss,ms --> hh:mm:ss,ms" line and text lines, ended by
 * a blank line. A block whose time line cannot be read is skipped; its lines are saved in one
 * Transaction.
 */
public class FormatSRT implements TimedTextFileFormat {

    @Override
    public boolean parseFile(String path, String charset, String scid) {
        byte[] bytes = new ReadUnknowCodeTxt().read(path);
        if (bytes.length == 0) {
            return false;
        }
        Transaction t = new Transaction();
        try {
            CaptionPo caption = null;
            StringBuilder text = new StringBuilder();
            for (String line : new String(bytes, charset).split("\r?\n")) {
                // A byte-order mark left in the decoded text is stripped before matching.
                line = line.replace("\uFEFF", "").trim();
                // The previous block is saved first, so blocks with no blank line between them
                // still split correctly.
                if (line.contains("-->")) {
                    save(caption, text, t);
                    caption = readTimes(line, scid);
                } else if (line.length() == 0) {
                    save(caption, text, t);
                    caption = null;
                } else if (caption != null) {
                    text.append(text.length() > 0 ? "<br />" : "").append(line);
                }
            }
            // Saves the last block when the file ends without a blank line.
            save(caption, text, t);
            t.setSuccessful(true);
        } catch (UnsupportedEncodingException e) {
            Log.error(e);
        } finally {
            t.finish();
        }
        return t.isSuccessful();
    }

    /** The line's start and end, or null when it cannot be read. */
    private CaptionPo readTimes(String line, String scid) {
        String[] times = line.split("-->");
        try {
            CaptionPo caption = new CaptionPo(scid);
            caption.start = new Time("hh:mm:ss,ms", times[0]);
            // Only the first word after the arrow is read, so position data such as "00:00:02,500
            // X1:40" is ignored.
            caption.end = new Time("hh:mm:ss,ms", times[1].trim().split("\\s+")[0]);
            return caption;
        } catch (RuntimeException e) {
            Log.debug("skipped subtitle time: " + line);
            return null;
        }
    }

    private void save(CaptionPo caption, StringBuilder text, Transaction t) {
        // A block with no text is not saved, but the buffer is always cleared.
        if (caption != null && text.length() > 0) {
            caption.content = text.toString();
            caption.save(t);
        }
        text.setLength(0);
    }
}
