/*
 * Reads little-endian numbers and length-prefixed blobs from a byte array, moving a single cursor
 * forward. Every read first checks with need that enough bytes remain, so a short or corrupt
 * buffer fails with EOFException instead of an index error. Strings, nested streams and lists are
 * all built on the same int32 length prefix that readBytes handles.
 */
package com.cyvolio.common.lixian.base;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads what XLOutputStream writes; reading past the end throws EOFException.
 */
public class XLInputStream {

    private final byte[] data;
    private int pos;

    public XLInputStream(byte[] data) {
        // A null array reads as an empty stream.
        this.data = data != null ? data : new byte[0];
    }

    private void need(int count) throws IOException {
        // A negative count, such as one from a corrupt length prefix, is refused as well.
        if (count < 0 || pos + count > data.length) {
            throw new EOFException("need " + count + " bytes at " + pos + " of " + data.length);
        }
    }

    public byte readByte() throws IOException {
        need(1);
        return data[pos++];
    }

    public int readInt16() throws IOException {
        need(2);
        // The high byte stays signed, but the cast to short keeps only 16 bits: bytes 34 12 give
        // 0x1234 = 4660, and bytes FF FF give -1.
        int value = (data[pos] & 0xff) | (data[pos + 1] << 8);
        pos += 2;
        return (short) value;
    }

    public int readInt32() throws IOException {
        need(4);
        // Each byte is masked so sign extension cannot spill into higher bits: bytes 78 56 34 12
        // give 0x12345678.
        int value = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16
                | (data[pos + 3] & 0xff) << 24;
        pos += 4;
        return value;
    }

    public long readInt64() throws IOException {
        // The low word is masked to unsigned before joining. Without the mask, a low half of
        // 0x80000000 would sign-extend and set every high bit.
        long low = readInt32() & 0xffffffffL;
        long high = readInt32();
        return high << 32 | low;
    }

    private byte[] readBytes() throws IOException {
        int length = readInt32();
        need(length);
        // The blob is copied, so it does not share its array with this stream.
        byte[] bytes = Arrays.copyOfRange(data, pos, pos + length);
        pos += length;
        return bytes;
    }

    public String readString() throws IOException {
        return readString("UTF-8");
    }

    public String readString(String charsetName) throws IOException {
        return new String(readBytes(), charsetName == null || charsetName.length() == 0 ? "UTF-8" : charsetName);
    }

    /** A blob with its byte count before it, as a stream of its own. */
    public XLInputStream readData() throws IOException {
        // The child stream has its own cursor, so reading inside it never moves this stream beyond
        // the blob.
        return new XLInputStream(readBytes());
    }

    public List<XLInputStream> readList() throws IOException {
        int count = readInt32();
        // Each item is a length-prefixed blob of its own, and an empty list is the four bytes 00
        // 00 00 00.
        if (count < 0) {
            throw new IOException("invalid list size: " + count);
        }
        List<XLInputStream> items = new ArrayList<XLInputStream>();
        for (int i = 0; i < count; i++) {
            items.add(readData());
        }
        return items;
    }

    /** Whatever is left unread. */
    public byte[] readRemaining() {
        // Leaves the cursor at the end, so every later read throws.
        byte[] rest = Arrays.copyOfRange(data, pos, data.length);
        pos = data.length;
        return rest;
    }

    public byte[] toByteArray() {
        // Returns a copy of the whole array, whatever the cursor position.
        return data.clone();
    }

    public void close() throws IOException {
    }
}
