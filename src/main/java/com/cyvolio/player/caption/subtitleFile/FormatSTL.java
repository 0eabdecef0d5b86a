/*
 * Reads the whole file into a data stream. It takes the frame rate from the header, then reads
 * 128-byte text blocks until fewer than 128 bytes remain. Text from continued blocks builds up
 * until the 0xFF block, which saves one CaptionPo with that block's in and out times. Every row
 * goes into one Transaction, so a short header or a bad time code commits nothing.
 */
package com.cyvolio.player.caption.subtitleFile;

import com.alnolia.logging.Log;
import com.cyvolio.player.caption.data.CaptionPo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import se.emilsjolander.sprinkles.Transaction;

/**
 * EBU subtitle data exchange (.stl, binary): a 1024-byte header whose disk format code
 * ("STL25.01", "STL30.01") gives the frame rate, then 128-byte text blocks: time code in and
 * out (hours, minutes, seconds, frames, one byte each) at 5-12, the comment flag at 15 and 112
 * bytes of text. A subtitle can go on in the next blocks until the one whose extension block
 * number is 0xFF. In the text 0x8A breaks the line; controls and unused space (0x8F) are left
 * out, and only the printable ASCII letters are read.
 */
public class FormatSTL implements TimedTextFileFormat {

    @Override
    public boolean parseFile(String path, String charset, String scid) {
        // A file shorter than the 1024-byte header makes readFully throw, and parsing fails.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new ReadUnknowCodeTxt().read(path)));
        Transaction t = new Transaction();
        try {
            byte[] header = new byte[1024];
            in.readFully(header);
            // Header bytes 6–7 hold the rate digits: "STL25.01" gives "h:m:s:f/25".
            String fps = "h:m:s:f/" + new String(header, 6, 2, "US-ASCII");
            byte[] block = new byte[128];
            StringBuilder text = new StringBuilder();
            while (true) {
                try {
                    // End of data, including a trailing partial block, ends the loop normally.
                    in.readFully(block);
                } catch (EOFException e) {
                    break;
                }
                int extension = block[3] & 0xff;
                // Comment blocks and blocks with extension number 0xFE add no text.
                if (block[15] == 1 || extension == 0xfe) {
                    continue;
                }
                for (int i = 16; i < 128; i++) {
                    int b = block[i] & 0xff;
                    // Repeated line breaks collapse into one, and a break before any text is
                    // dropped.
                    if (b == 0x8a && text.length() > 0 && !text.toString().endsWith("<br />")) {
                        text.append("<br />");
                    } else if (b >= 0x20 && b < 0x7f) {
                        text.append((char) b);
                    }
                }
                if (extension == 0xff) {
                    CaptionPo caption = new CaptionPo(scid);
                    // Each time-code byte is written as a decimal number: bytes 1, 2, 3, 4 give
                    // "1:2:3:4".
                    caption.start = new Time(fps, block[5] + ":" + block[6] + ":" + block[7] + ":" + block[8]);
                    caption.end = new Time(fps, block[9] + ":" + block[10] + ":" + block[11] + ":" + block[12]);
                    String content = text.toString().trim();
                    // A trailing break is cut off: "Hi<br />" is saved as "Hi".
                    caption.content = content.endsWith("<br />") ? content.substring(0, content.length() - 6) : content;
                    caption.save(t);
                    text.setLength(0);
                }
            }
            t.setSuccessful(true);
        } catch (IOException e) {
            Log.error(e);
        } catch (NumberFormatException e) {
            Log.error(e);
        } finally {
            t.finish();
        }
        return t.isSuccessful();
    }
}
