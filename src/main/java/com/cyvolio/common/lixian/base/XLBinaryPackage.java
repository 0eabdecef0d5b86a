/*
 * Builds and parses the frames of the offline-space protocol. encodeToBytes writes the command id
 * and the body length through XLOutputStream, then appends the body. decodeFromBytes reads them
 * back through XLInputStream and accepts the frame only when the declared length equals the bytes
 * left. The command id is kept in a header map under one key, so a package built without one
 * encodes command 0.
 */
package com.cyvolio.common.lixian.base;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A packet of the offline-space protocol: a header of the command id (int16) and the body's
 * byte count (int32), little-endian, then the body.
 */
public class XLBinaryPackage {

    public static class Header {
        /**
         * Only the outer class writes the map; readers get a value by name.
         */
        private final Map<String, Object> values = new HashMap<String, Object>();

        public Object getHeader(String name) {
            return values.get(name);
        }
    }

    private final Header header = new Header();
    private byte[] body = new byte[0];

    public XLBinaryPackage() {
    }

    public XLBinaryPackage(short cmdId) {
        header.values.put("header_cmdid", cmdId);
    }

    public Header getHeader() {
        return header;
    }

    public void putBody(byte[] body) {
        // A null body becomes empty, so encodeToBytes never sees null and writes a length of 0.
        this.body = body != null ? body : new byte[0];
    }

    public byte[] getBody() {
        return body;
    }

    public byte[] encodeToBytes() {
        XLOutputStream out = new XLOutputStream();
        try {
            Object cmd = header.getHeader("header_cmdid");
            // The header is always 6 bytes. For example, command 0x0102 with a 3-byte body gives
            // 02 01 03 00 00 00 followed by the body, 9 bytes in all.
            out.writeInt16(cmd != null ? ((Number) cmd).intValue() : 0);
            out.writeInt32(body.length);
            byte[] head = out.toByteArray();
            byte[] packet = new byte[head.length + body.length];
            System.arraycopy(head, 0, packet, 0, head.length);
            System.arraycopy(body, 0, packet, head.length, body.length);
            return packet;
        } catch (IOException e) {
            // XLOutputStream declares IOException even though it writes to memory, so a failure
            // here is rethrown unchecked instead of being declared by every caller.
            throw new IllegalStateException(e);
        }
    }

    /** false when the bytes are not one whole packet. */
    public boolean decodeFromBytes(byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        XLInputStream in = new XLInputStream(bytes);
        try {
            // Fewer than 6 bytes makes these reads throw EOFException, which is caught below and
            // returns false.
            short cmd = (short) in.readInt16();
            int length = in.readInt32();
            byte[] rest = in.readRemaining();
            // A frame with extra or missing bytes is rejected as a whole, and the stored header
            // and body stay as they were.
            if (length != rest.length) {
                return false;
            }
            header.values.put("header_cmdid", cmd);
            body = rest;
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
