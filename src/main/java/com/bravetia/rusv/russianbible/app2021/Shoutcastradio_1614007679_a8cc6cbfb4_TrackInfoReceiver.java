/*
 * Receives the tag lookup result for one playlist item and moves the activity from dialog 3 to
 * dialog 2, after writing the item's title and description and the found artist, album and year
 * into the activity's fields.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614007679_a8cc6cbfb4 outer;
    final AudioItem item;

    Shoutcastradio_1614007679_a8cc6cbfb4_TrackInfoReceiver(Shoutcastradio_1614007679_a8cc6cbfb4 activity,
            AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // 3: track info progress dialog
        this.outer
                .removeDialog(3);
        this.outer.pendingTrackItem = null;
        this.outer.trackInfoTitle = this.item.title;
        // When no tags come back, artist, album and year are set to empty strings, so they never
        // keep values from an earlier lookup.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.trackInfoTask = null;
        // 2: track info dialog
        this.outer
                .showDialog(2);
    }
}
