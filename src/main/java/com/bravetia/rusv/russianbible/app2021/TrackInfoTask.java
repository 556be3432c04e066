package com.bravetia.rusv.russianbible.app2021;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A background lookup of a track's details for the track info dialog: a stream's status from its
 * Shoutcast server ({@link StreamInfoTask}), or the tags of a bundled ({@link AssetInfoTask}) or
 * remote ({@link RemoteInfoTask}) file.
 */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
    /** Connect and read timeout of the lookups, in ms. */
    static final int TIMEOUT = 10000;

    /**
     * Reads the ID3v2 tag at the start of an MP3 file: artist (TPE1), album (TALB) and year (TYER
     * or TDRC). Returns null when the stream does not start with such a tag.
     */
    static TrackInfo readTags(InputStream in) throws IOException {
        // The header is "ID3", major version, revision, flags, then the tag size as a sync-safe
        // integer in bytes 6 to 9.
        byte[] header = readFully(in, 10);
        if (header == null || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            return null;
        }
        int version = header[3];
        // Reads the whole tag body; a stream that ends early gives null.
        byte[] tag = readFully(in, syncSafe(header, 6));
        if (tag == null) {
            return null;
        }
        TrackInfo info = new TrackInfo();
        int pos = 0;
        // A zero byte where a frame id should start is padding, and it ends the frame list.
        while (pos + 10 <= tag.length && tag[pos] != 0) {
            String id = new String(tag, pos, 4, "ISO-8859-1");
            // Version 4 frame sizes are sync-safe and version 3 sizes are plain 32-bit. The bytes
            // 00 00 02 01 give 257 (2*128+1) in version 4 but 513 in version 3.
            int size = version >= 4 ? syncSafe(tag, pos + 4)
                    : ((tag[pos + 4] & 0xff) << 24) | ((tag[pos + 5] & 0xff) << 16) | ((tag[pos + 6] & 0xff) << 8) | (tag[pos + 7] & 0xff);
            pos += 10;
            // An empty frame, or one that runs past the tag, stops the reading; the fields already
            // found are kept.
            if (size <= 0 || pos + size > tag.length) {
                break;
            }
            if (id.startsWith("T")) {
                String text = decodeText(tag, pos, size);
                if (id.equals("TPE1")) {
                    info.artist = text;
                } else if (id.equals("TALB")) {
                    info.album = text;
                } else if (id.equals("TYER") || id.equals("TDRC")) {
                    info.year = text;
                }
            }
            pos += size;
        }
        return info;
    }

    private static int syncSafe(byte[] b, int off) {
        // Each byte carries 7 bits with its top bit dropped, so the largest value is 2^28-1.
        return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14) | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
    }

    /** A text frame: one encoding byte (0 Latin-1, 1 UTF-16 with BOM, 2 UTF-16BE, 3 UTF-8), then the text. */
    private static String decodeText(byte[] b, int off, int size) {
        String[] charsets = { "ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8" };
        // An encoding byte outside 0 to 3 is read as Latin-1.
        int encoding = b[off] >= 0 && b[off] < 4 ? b[off] : 0;
        String text = new String(b, off + 1, size - 1, Charset.forName(charsets[encoding]));
        // Text ends at the first NUL, so any further strings in the frame are dropped.
        int end = text.indexOf('\0');
        return (end >= 0 ? text.substring(0, end) : text).trim();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] buffer = new byte[length];
        int done = 0;
        while (done < length) {
            int n = in.read(buffer, done, length - done);
            // Returns null if the stream ends before length bytes arrive; a read of 0 just loops
            // again.
            if (n < 0) {
                return null;
            }
            done += n;
        }
        return buffer;
    }
}
