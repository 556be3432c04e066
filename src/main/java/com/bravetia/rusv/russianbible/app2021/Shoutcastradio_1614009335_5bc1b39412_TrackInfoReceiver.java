/*
 * Callback for a track-info lookup. It removes dialog 3, clears pendingTrackItem and
 * trackInfoTask, copies the item's title and description and the result's artist, album and year
 * onto the activity, then opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009335_5bc1b39412_TrackInfoReceiver
implements TrackInfoCallback {
    final Shoutcastradio_1614009335_5bc1b39412 outer;
    final AudioItem item;

    Shoutcastradio_1614009335_5bc1b39412_TrackInfoReceiver(Shoutcastradio_1614009335_5bc1b39412 shoutcastradio, AudioItem audioItem) {
        this.outer = shoutcastradio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.pendingTrackItem = null;
        this.outer.trackInfoTitle = this.item.title;
        // With a null result the three tag fields become empty strings rather than null, and the
        // dialog still opens.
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
        // Scroll position is reset to 0 for each new result.
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.trackInfoTask = null;
        this.outer.showDialog(2);
    }
}
