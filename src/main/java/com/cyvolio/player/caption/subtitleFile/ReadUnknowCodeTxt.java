/*
 * Loads a whole file into memory and checks whether its bytes decode as strict UTF-8. read and
 * isUtf8 share no state, so a caller passes the array from read to isUtf8.
 */
package com.cyvolio.player.caption.subtitleFile;

import com.alnolia.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/** Reads a text file of unknown encoding, to tell whether it is UTF-8. */
public class ReadUnknowCodeTxt {

    /** The file's bytes; none if it cannot be read. */
    public byte[] read(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[4096];
            // The read returns -1 at the end of the file, so the loop stops there and each chunk
            // of n bytes is appended in order.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A missing or unreadable file is only logged, so the method never returns null. It
            // returns the bytes read before the failure, which is an empty array if there were
            // none.
            Log.error(e);
        } finally {
            try {
                if (in != null) {
                    // Closing in finally frees the file handle on both the normal and the failing
                    // path. A failure to close is only logged and the bytes are still returned.
                    in.close();
                }
            } catch (IOException e) {
                Log.error(e);
            }
        }
        return out.toByteArray();
    }

    /** True when the bytes are well-formed UTF-8 (plain ASCII is). */
    public boolean isUtf8(byte[] bytes) {
        try {
            // With REPORT the decoder throws on a malformed or unmappable sequence instead of
            // replacing it. That throw is the only way to get false, and an empty array decodes
            // and gives true.
            Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
