/*
 * Reads a .torrent file whole into memory and parses it in one pass with the bencode Parser, which
 * also records where the raw "info" value lies. The constructor then takes the name and file list
 * from the info dictionary and hashes that raw byte span, so the hash matches the exact bytes in
 * the file. Everything is computed once and kept in final fields, and the parser reports malformed
 * bencode as IOException.
 */
package com.cyvolio.common.btorrent;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A .torrent file: its info hash (the SHA-1 of its bencoded info dictionary), name and files.
 */
public class Torrent {

    private final String hexInfoHash;
    private final String name;
    private final List<String> filenames = new ArrayList<String>();

    private Torrent(byte[] data) throws IOException {
        Parser parser = new Parser(data);
        Object root = parser.read();
        // The root must be a dictionary, and an "info" key must have been seen while parsing.
        if (!(root instanceof Map) || parser.infoStart < 0) {
            throw new IOException("not a torrent file");
        }
        Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) root).get("info");
        name = text(info.get("name"));
        Object files = info.get("files");
        if (files instanceof List) {
            for (Object file : (List<?>) files) {
                // For multi-file torrents, each path is the torrent name followed by the file's
                // path parts, e.g. name Show with parts S1 and e1.mkv gives Show/S1/e1.mkv where
                // the separator is '/'.
                StringBuilder path = new StringBuilder(name);
                for (Object part : (List<?>) ((Map<?, ?>) file).get("path")) {
                    path.append(File.separator).append(text(part));
                }
                filenames.add(path.toString());
            }
        } else {
            // A single-file torrent lists just its name as its one file.
            filenames.add(name);
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // Hashes the info value's bytes exactly as stored, from its leading 'd' to its closing
            // 'e', rather than re-encoding the parsed map.
            sha1.update(data, parser.infoStart, parser.infoEnd - parser.infoStart);
            StringBuilder hex = new StringBuilder();
            for (byte b : sha1.digest()) {
                // Masking with 0xff turns each signed byte into 0 to 255, so every byte gives two
                // lowercase hex digits and the hash is 40 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            hexInfoHash = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static Torrent load(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until the stream ends, keeping the whole file in memory for parsing and
            // hashing.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new Torrent(out.toByteArray());
        } finally {
            in.close();
        }
    }

    public String getHexInfoHash() {
        return hexInfoHash;
    }

    public String getName() {
        return name;
    }

    public List<String> getFilenames() {
        return filenames;
    }

    private static String text(Object value) throws IOException {
        // Bencode strings come back as byte arrays, so anything else where text is expected is
        // rejected.
        if (!(value instanceof byte[])) {
            throw new IOException("not a string");
        }
        return new String((byte[]) value, "UTF-8");
    }

    /** Bencode: integers, byte strings, lists and dictionaries; marks where "info" lies. */
    private static class Parser {
        private final byte[] data;
        private int pos;
        /**
         * Byte span of the first "info" value met in the file, with the end exclusive. Both stay
         * -1 when there is none.
         */
        int infoStart = -1;
        int infoEnd = -1;

        Parser(byte[] data) {
            this.data = data;
        }

        /**
         * Reads one value starting at pos and leaves pos just past it. Lists and dictionaries
         * recurse until their closing 'e'.
         */
        Object read() throws IOException {
            if (pos >= data.length) {
                throw new IOException("truncated torrent");
            }
            byte c = data[pos];
            if (c == 'i') {
                pos++;
                // An integer is the ASCII digits between 'i' and 'e', e.g. i42e gives 42.
                return Long.parseLong(until('e'));
            } else if (c == 'l') {
                pos++;
                List<Object> list = new ArrayList<Object>();
                // peek throws at the end of the data, so an unclosed list or dictionary fails
                // instead of looping.
                while (peek() != 'e') {
                    list.add(read());
                }
                pos++;
                return list;
            } else if (c == 'd') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                while (peek() != 'e') {
                    // Keys are read as byte strings and decoded as UTF-8.
                    String key = new String((byte[]) read(), "UTF-8");
                    // pos now sits at the value's first byte, and after read it marks the value's
                    // end.
                    int start = pos;
                    map.put(key, read());
                    // Only the first "info" key is kept, at whatever depth it appears.
                    if (key.equals("info") && infoStart < 0) {
                        infoStart = start;
                        infoEnd = pos;
                    }
                }
                pos++;
                return map;
            } else if (c >= '0' && c <= '9') {
                // A byte string is a decimal length, a colon, then that many raw bytes, e.g.
                // 4:spam.
                int length = Integer.parseInt(until(':'));
                // Rejects lengths that would run past the end of the data.
                if (length < 0 || pos + length > data.length) {
                    throw new IOException("truncated torrent");
                }
                byte[] bytes = new byte[length];
                System.arraycopy(data, pos, bytes, 0, length);
                pos += length;
                return bytes;
            }
            throw new IOException("bad torrent byte at " + pos);
        }

        private byte peek() throws IOException {
            if (pos >= data.length) {
                throw new IOException("truncated torrent");
            }
            return data[pos];
        }

        private String until(char end) throws IOException {
            int start = pos;
            while (peek() != end) {
                pos++;
            }
            // Decodes the bytes before the end mark, then steps pos past the mark itself.
            return new String(data, start, pos++ - start, "US-ASCII");
        }
    }
}
