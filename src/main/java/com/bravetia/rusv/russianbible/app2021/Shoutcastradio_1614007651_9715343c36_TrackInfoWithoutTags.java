/*
 * When run, closes dialog 3, clears pendingTrackInfoItem and trackInfoTask, fills the track info
 * fields from the item's title and description alone, and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007651_9715343c36_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614007651_9715343c36 outer;
    final AudioItem item;
    Shoutcastradio_1614007651_9715343c36_TrackInfoWithoutTags(Shoutcastradio_1614007651_9715343c36 tgt, AudioItem item) {
        outer = tgt; this.item = item;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.pendingTrackInfoItem = null;
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        // With no tags to show, artist, album, year and shoutcast text are all set to empty
        // strings.
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
