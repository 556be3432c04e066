package com.bravetia.rusv.russianbible.app2021;

/**
 * The tags read from a track file: artist, album and year. A field is null when the file has no
 * such tag.
 */
public class TrackInfo {
    /**
     * A field also stays null when its frame comes after one that readTags could not read.
     */
    public String artist;
    public String album;
    public String year;
}
