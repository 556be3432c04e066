/*
 * Runnable that opens dialog id 2 for an item with no tag data. It closes dialog 3, drops the
 * pending-track and metadata-task references, and fills the title and description from the
 * captured AudioItem, while artist, album, year and Shoutcast become empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008318_0e90fc7194_TrackInfoWithoutTags implements Runnable {

    final Shoutcastradio_1614008318_0e90fc7194 outer;
    final AudioItem item;

    Shoutcastradio_1614008318_0e90fc7194_TrackInfoWithoutTags(Shoutcastradio_1614008318_0e90fc7194 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.pendingTrack = null;
        outer.metadataTask = null;
        outer.trackInfoTitle = item.title;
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
