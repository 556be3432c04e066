/*
 * Applies the tag lookup result for one item to its radio activity: clears the pending item and
 * task, fills the track info fields and swaps dialog 3 for dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007651_9715343c36_TrackInfoReceiver
        implements TrackInfoCallback {
    final Shoutcastradio_1614007651_9715343c36 outer;
    final AudioItem item;
    Shoutcastradio_1614007651_9715343c36_TrackInfoReceiver(Shoutcastradio_1614007651_9715343c36 tgt, AudioItem item) {
        outer = tgt; this.item = item;
    }
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        outer.removeDialog(3);
        outer.pendingTrackInfoItem = null;
        outer.trackInfoTitle = item.title;
        // A null result is not treated as an error: the dialog still opens, with artist, album and
        // year as empty strings.
        if (info != null) {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.trackInfoTask = null;
        outer.showDialog(2);
    }
}
