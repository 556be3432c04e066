/*
 * Callback that fills the activity's track-info fields from a fetched TrackInfo and the captured
 * AudioItem, then opens dialog id 2. It also clears the pending-track and metadata-task references
 * so the request counts as finished.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008318_0e90fc7194_TrackInfoReceiver implements TrackInfoCallback {

    final Shoutcastradio_1614008318_0e90fc7194 outer;
    final AudioItem item;

    Shoutcastradio_1614008318_0e90fc7194_TrackInfoReceiver(Shoutcastradio_1614008318_0e90fc7194 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        outer.pendingTrack = null;
        outer.trackInfoTitle = item.title;
        // A null result still opens dialog 2, with artist, album and year set to empty strings
        // rather than null.
        if (info != null) {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The Shoutcast field is cleared here whether or not info arrived.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.metadataTask = null;
        outer.showDialog(2);
    }
}
