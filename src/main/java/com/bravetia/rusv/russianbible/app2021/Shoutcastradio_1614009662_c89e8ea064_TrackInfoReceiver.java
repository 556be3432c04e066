/*
 * Callback that, once a track info lookup for one item finishes, removes dialog 3, fills the
 * trackInfo fields on outer from the result and the item, nulls trackInfoItem and infoTask, and
 * shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class  Shoutcastradio_1614009662_c89e8ea064_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009662_c89e8ea064 outer;
    final AudioItem item;

    Shoutcastradio_1614009662_c89e8ea064_TrackInfoReceiver(Shoutcastradio_1614009662_c89e8ea064 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.trackInfoItem = null;
        this.outer.trackInfoTitle = this.item.title;
        // For a null result artist, album and year are set to empty strings instead.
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
        // The scroll offset goes back to 0 each time new info is shown.
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.infoTask = null;
        this.outer.showDialog(2);
    }
}
