package com.bravetia.rusv.russianbible.app2021;

/**
 * A Shoutcast server's status line for a stream (its 7.html page): listeners, status, bitrate and
 * the song now playing.
 */
public class ShoutcastInfo {
    private static final ShoutcastInfo EMPTY = new ShoutcastInfo();

    public int currentListeners;
    public int streamStatus;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    /**
     * Only parse sets this; the getter still guards against null.
     */
    String songTitle = "";

    /** The shared "no info" result; callers compare with it by identity. */
    public static ShoutcastInfo empty() {
        return EMPTY;
    }

    /** The song now playing; "" when the server gives none. */
    public String getSongTitle() {
        return songTitle != null ? songTitle : "";
    }

    /**
     * Parses the body of a 7.html page: "current,status,peak,max,unique,bitrate,song title" (the
     * song title may itself hold commas). Returns null when the text is not such a line.
     */
    static ShoutcastInfo parse(String html) {
        if (html == null) {
            return null;
        }
        // Tags are stripped case-insensitively and across lines, e.g. "<body>1,1,5,100,1,128,Song,
        // Part 2</body>" becomes "1,1,5,100,1,128,Song, Part 2".
        String body = html.replaceAll("(?is)<[^>]*>", "").trim();
        // A limit of 7 keeps the commas in the title: the example gives "Song, Part 2" as the
        // seventh part.
        String[] parts = body.split(",", 7);
        // Six fields without a title are still accepted, with the title "".
        if (parts.length < 6) {
            return null;
        }
        ShoutcastInfo info = new ShoutcastInfo();
        try {
            info.currentListeners = Integer.parseInt(parts[0].trim());
            info.streamStatus = Integer.parseInt(parts[1].trim());
            info.peakListeners = Integer.parseInt(parts[2].trim());
            info.maxListeners = Integer.parseInt(parts[3].trim());
            info.uniqueListeners = Integer.parseInt(parts[4].trim());
            info.bitrate = Integer.parseInt(parts[5].trim());
        } catch (NumberFormatException e) {
            // One non-numeric field rejects the whole line.
            return null;
        }
        info.songTitle = parts.length > 6 ? parts[6].trim() : "";
        return info;
    }
}
