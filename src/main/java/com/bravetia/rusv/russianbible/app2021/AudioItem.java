package com.bravetia.rusv.russianbible.app2021;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a bundled asset, a remote file or a live stream. Items are made by the
 * playlist builder and only read by the rest of the program.
 */
public class AudioItem implements Parcelable {

    /** What kind of source a track is, as named in a screen's track types array. */
    public enum TrackType {
        FILE,
        STREAM;

        /** Parses a track types entry: "stream" is a live stream, anything else a file. */
        static TrackType fromName(String name) {
            // Trimmed and case-insensitive, so " Stream " is a stream; null and any other value
            // give FILE.
            return "stream".equalsIgnoreCase(name != null ? name.trim() : null) ? STREAM : FILE;
        }

        /** A live stream has no end and no file, so it is never cached, downloaded or a ringtone. */
        public boolean isLiveStream() {
            return this == STREAM;
        }
    }

    /**
     * Empty strings rather than nulls for uri, title and description.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

    public final String uri;
    public final String title;
    public final String description;
    public final TrackType type;
    public final String artist;
    public final String album;
    public final String year;

    AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, type, null, null, null);
    }

    AudioItem(String uri, String title, String description, TrackType type, String artist,
              String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        // type is never null; isDownloadable, isSameAs and writeToParcel rely on this.
        this.type = type != null ? type : TrackType.FILE;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** The shared "no item" placeholder; it is the same instance on every call. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null or both name the same track. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        // Two nulls count as the same; null and an item do not.
        return a == null ? b == null : a.isSameAs(b);
    }

    /** Same track: same uri and same kind of source. */
    public boolean isSameAs(AudioItem other) {
        // Title, description and tags play no part.
        return other != null && type == other.type && (uri == null ? other.uri == null : uri.equals(other.uri));
    }

    /** A bundled asset: its uri is a path under the playlist's asset folder, with no scheme. */
    public boolean isAsset() {
        return uri != null && uri.length() > 0 && !uri.contains("://");
    }

    /** A remote file that can be downloaded for offline use (live streams cannot). */
    public boolean isDownloadable() {
        return !type.isLiveStream() && isWebUri();
    }

    /** A web address means something to whoever receives a share, a bundled path does not. */
    public boolean hasShareableUri() {
        return isWebUri();
    }

    private boolean isWebUri() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of fields must match createFromParcel exactly.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    /**
     * Parcelable needs a static field named CREATOR.
     */
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
