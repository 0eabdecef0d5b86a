/*
 * Encodes values into an in-memory buffer in the order the writes are called, and toByteArray
 * returns everything written so far. Wider writes are built from narrower ones with the low part
 * first. This makes the output little-endian and the mirror of what XLInputStream reads.
 */
package com.cyvolio.common.lixian.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes the offline-space protocol's values, little-endian: a string is its byte count
 * (int32) and its bytes (UTF-8 unless another charset is named), a list is its count (int32) and
 * each item as a byte count and bytes.
 */
public class XLOutputStream {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeByte(int value) throws IOException {
        // Only the low 8 bits of the int are kept.
        out.write(value & 0xff);
    }

    public void writeInt16(int value) throws IOException {
        writeByte(value);
        writeByte(value >> 8);
    }

    public void writeInt32(int value) throws IOException {
        writeInt16(value);
        // For example, 0x12345678 writes 78 56 and then 34 12.
        writeInt16(value >> 16);
    }

    public void writeInt64(long value) throws IOException {
        writeInt32((int) value);
        // The low 32 bits go first, and each cast drops the other half.
        writeInt32((int) (value >> 32));
    }

    public void writeString(String value) throws IOException {
        writeString(value, "UTF-8");
    }

    public void writeString(String value, String charsetName) throws IOException {
        // Both null and an empty string write a length of 0 with no bytes, so a reader cannot tell
        // them apart.
        writeBytes(value == null ? new byte[0]
                : value.getBytes(charsetName == null || charsetName.length() == 0 ? "UTF-8" : charsetName));
    }

    public void writeBytes(byte[] bytes) throws IOException {
        writeInt32(bytes.length);
        out.write(bytes);
    }

    public void writeList(List<XLOutputStream> items) throws IOException {
        writeInt32(items.size());
        for (XLOutputStream item : items) {
            // Each item is wrapped as a blob, which readList returns as its own XLInputStream.
            writeBytes(item.toByteArray());
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void close() throws IOException {
        out.close();
    }
}
