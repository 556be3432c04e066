/*
 * Callback that runs when a track info lookup for one item ends: it removes dialog 3, nulls
 * trackInfoItem, copies the result and the item's title and description into outer, nulls
 * trackInfoTask and shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009767_b3ca27f81e_TrackInfoReceiver implements TrackInfoCallback {
    final AudioItem item;
    final Shoutcastradio_1614009767_b3ca27f81e outer;

    Shoutcastradio_1614009767_b3ca27f81e_TrackInfoReceiver(final Shoutcastradio_1614009767_b3ca27f81e outer, final AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo result) {
        this.outer.removeDialog(3);
        this.outer.trackInfoItem = null;

        // Show info using dialog
        this.outer.trackInfoTitle = this.item.title;
        // A null result empties artist, album and year instead of copying them.
        if (result != null) {
            this.outer.trackInfoArtist = result.artist;
            this.outer.trackInfoAlbum = result.album;
            this.outer.trackInfoYear = result.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        // trackInfoShoutcast is emptied whether or not a result arrived.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;

        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.trackInfoTask = null;
        this.outer.showDialog(2);
    }
}
