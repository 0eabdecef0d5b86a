/*
 * Reads a Scenarist file as US-ASCII, line by line. It decodes each hex word into two 7-bit bytes
 * and sorts them into control codes or characters. Text builds up in a loading buffer, moves to
 * the shown caption at EOC, and is saved with its end time when cleared. All rows go in one
 * Transaction, so a bad hex word commits nothing.
 */
package com.cyvolio.player.caption.subtitleFile;

import com.alnolia.logging.Log;
import com.cyvolio.player.caption.data.CaptionPo;

import java.nio.charset.StandardCharsets;

import se.emilsjolander.sprinkles.Transaction;

/**
 * Scenarist (.scc): lines of a time code ("hh:mm:ss:ff" at 29.97 frames a second) and CEA-608
 * byte pairs in hex. Pop-on captions are read: the text loaded off screen shows at "end of
 * caption" (EOC) and goes at "erase displayed memory" (EDM) or the next EOC; a row change starts a
 * new line. Control codes sent twice count once. Lines without a time code are skipped.
 */
public class FormatSCC implements TimedTextFileFormat {

    /** The codes of the basic set whose characters are not ASCII's, and those characters. */
    private static final String SPECIAL_CODES = "*\\^_`{|}~\u007f";
    /**
     * Matched by position to SPECIAL_CODES: code 0x2a ('*') is shown as 'á'.
     */
    private static final String SPECIAL = "áéíóúç÷Ññ█";

    @Override
    public boolean parseFile(String path, String charset, String scid) {
        byte[] bytes = new ReadUnknowCodeTxt().read(path);
        // An unreadable or empty file fails without opening a transaction.
        if (bytes.length == 0) {
            return false;
        }
        Transaction t = new Transaction();
        try {
            StringBuilder loading = new StringBuilder();
            CaptionPo shown = null;
            int lastControl = -1;
            // The charset argument is not used; SCC is always decoded as ASCII.
            for (String line : new String(bytes, StandardCharsets.US_ASCII).split("\r?\n")) {
                String[] words = line.trim().split("\\s+");
                Time time;
                try {
                    // The first word must parse as a time code, or the whole line is skipped.
                    time = new Time("h:m:s:f/29.97", words[0]);
                } catch (RuntimeException e) {
                    continue;
                }
                for (int i = 1; i < words.length; i++) {
                    // Clearing bit 7 of each byte removes the odd-parity bit. "9420" becomes
                    // 0x1420, so first is 0x14 and second is 0x20.
                    int word = Integer.parseInt(words[i], 16) & 0x7f7f;
                    int first = word >> 8;
                    int second = word & 0x7f;
                    // A first byte of 0x10–0x1f marks a control code. Anything else is a pair of
                    // characters.
                    if (first >= 0x10 && first < 0x20) {
                        // The repeat of a doubled control is dropped. lastControl is then reset,
                        // so a third copy would count again.
                        if (word == lastControl) {
                            lastControl = -1;
                            continue;
                        }
                        lastControl = word;
                        // The mask accepts 0x14 and 0x1c as the first byte, with a second byte of
                        // 0x20–0x2f, as miscellaneous commands.
                        boolean misc = (first & 0x17) == 0x14 && second >= 0x20 && second < 0x30;
                        // EDM (0x2c) or EOC (0x2f) ends the shown caption at this line's time.
                        if (misc && (second == 0x2c || second == 0x2f) && shown != null) {
                            shown.end = time;
                            shown.save(t);
                            shown = null;
                        }
                        // EOC with buffered text shows that text from now on. EOC with an empty
                        // buffer only clears the screen.
                        if (misc && second == 0x2f && loading.length() > 0) {
                            shown = new CaptionPo(scid);
                            shown.start = time;
                            shown.content = loading.toString();
                            loading.setLength(0);
                        } else if (misc && second == 0x2e) {
                            loading.setLength(0);
                        } else if (second >= 0x40 && loading.length() > 0) {
                            loading.append("<br />");
                        }
                    } else {
                        // A character pair breaks any control repeat, so the same control later
                        // counts again.
                        lastControl = -1;
                        append(loading, first);
                        append(loading, second);
                    }
                }
            }
            t.setSuccessful(true);
        } catch (NumberFormatException e) {
            Log.error(e);
        } finally {
            t.finish();
        }
        return t.isSuccessful();
    }

    /**
     * Bytes below 0x20 are padding and are dropped. "c180" becomes 0x4100, giving 'A' and nothing
     * more.
     */
    private void append(StringBuilder text, int code) {
        if (code >= 0x20) {
            int special = SPECIAL_CODES.indexOf(code);
            text.append(special >= 0 ? SPECIAL.charAt(special) : (char) code);
        }
    }
}
