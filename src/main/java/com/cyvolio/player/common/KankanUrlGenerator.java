/*
 * Builds a download URL from a gcid, a cid, a file name and a creation time, signed with an MD5
 * digest. generateUrl decodes both ids from 40-character hex into 20 bytes each and appends the
 * time as 8 little-endian bytes. It hashes those 48 bytes with md5 and formats the hex digest and
 * the time in hex into URL_TEMPLATE. The helpers are static, stateless functions.
 */
package com.cyvolio.player.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

public class KankanUrlGenerator {

    /**
     * Placeholders: {0} gcid, {1} cid, {2} and {3} createTime in hex, {4} digest hex, {5} file
     * name, each inserted as the given string.
     */
    private static final String URL_TEMPLATE = "http://cdn.example:8080/0/{0}/{1}/{2}/200000/0/4afb9/0/0/{3}/{4}/{5}";

    public static String generateUrl(String gcid, String cid, String fileName,
            long createTime) {
        // If an id is shorter than 40 characters or holds a non-hex character, hexToBytes stops
        // early and leaves the remaining bytes unwritten, but the digest still covers all 48
        // bytes.
        byte[] gcidBuffer = new byte[20];
        hexToBytes(gcid.toCharArray(), gcidBuffer);
        byte[] cidBuffer = new byte[20];
        hexToBytes(cid.toCharArray(), cidBuffer);

        byte[] uuid = longToBytes(createTime);

        // Layout: bytes 0-19 hold gcid, 20-39 hold cid and 40-47 hold createTime.
        byte[] buffer = new byte[48];
        for (int i = 0; i < gcidBuffer.length; i++) {
            buffer[i] = gcidBuffer[i];
        }
        for (int i = 0; i < cidBuffer.length; i++) {
            buffer[20 + i] = cidBuffer[i];
        }
        for (int i = 0; i < uuid.length; i++) {
            buffer[40 + i] = uuid[i];
        }
        String r = "";
        try {
            r = toHexString(md5(buffer));
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the stack trace is printed and r keeps its initial value.
            e.printStackTrace();
        }

        // Lowercase and unpadded: createTime 255 gives "ff".
        String createTimeHex = Long.toHexString(createTime);
        // gcid and cid go into the URL exactly as passed, not as the decoded bytes, so their
        // letter case is kept.
        String url = MessageFormat.format(URL_TEMPLATE, gcid, cid,
                createTimeHex, createTimeHex, r, fileName);
        return url;
    }

    /**
     * Returns null for null or empty input; otherwise it writes two lowercase digits per byte, so
     * byte -1 masks to 255 and gives "ff", and byte 10 gives "0a".
     */
    private static String toHexString(byte[] bs) {
        String r = null;
        if (bs != null && bs.length > 0) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < bs.length; i++) {
                int v = bs[i] & 0xff;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
            r = sb.toString();
        }
        return r;
    }

    private static byte[] md5(byte[] bs) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = null;
        messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(bs);
        byte[] result = messageDigest.digest();
        return result;
    }

    /**
     * Decodes the first 40 characters into 20 bytes as high digit times 16 plus low digit; "3F"
     * gives 3*16+15=63. Characters past 40 are ignored, and an invalid character stops decoding
     * but keeps the bytes already written.
     */
    private static void hexToBytes(char[] hexArray, byte[] bs) {
        if (hexArray.length < 40) {
            return;
        }
        for (int i = 0; i < 20; i++) {
            byte v = 0;
            if (hexArray[i * 2] >= '0' && hexArray[i * 2] <= '9') {
                v = (byte) ((hexArray[i * 2] - '0') * 16);
            } else if (hexArray[i * 2] >= 'A' && hexArray[i * 2] <= 'F') {
                v = (byte) (((hexArray[i * 2] - 'A') + 10) * 16);
            } else if (hexArray[i * 2] >= 'a' && hexArray[i * 2] <= 'f') {
                v = (byte) (((hexArray[i * 2] - 'a') + 10) * 16);
            } else {
                return;
            }

            if (hexArray[i * 2 + 1] >= '0' && hexArray[i * 2 + 1] <= '9') {
                v += (hexArray[i * 2 + 1] - '0');
            } else if (hexArray[i * 2 + 1] >= 'A'
                    && hexArray[i * 2 + 1] <= 'F') {
                v += (hexArray[i * 2 + 1] - 'A' + 10);
            } else if (hexArray[i * 2 + 1] >= 'a'
                    && hexArray[i * 2 + 1] <= 'f') {
                v += (hexArray[i * 2 + 1] - 'a' + 10);
            } else {
                return;
            }
            bs[i] = v;
        }
    }

    /**
     * Least significant byte first: 0x0102 gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}; the shift is
     * arithmetic, so a negative value fills the upper bytes with 0xff.
     */
    private static byte[] longToBytes(long v) {
        byte[] buffer = new byte[8];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = Long.valueOf(v & 0xff).byteValue();
            v = v >> 8;
        }

        return buffer;
    }

}
