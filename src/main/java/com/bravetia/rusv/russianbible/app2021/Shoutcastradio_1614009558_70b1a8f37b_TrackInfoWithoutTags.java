/*
 * A Runnable meant for posting: it shows dialog 2 for an item whose tags were not read, filling
 * only the title and description from the item.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009558_70b1a8f37b_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009558_70b1a8f37b activity;
    final AudioItem item;

    Shoutcastradio_1614009558_70b1a8f37b_TrackInfoWithoutTags(Shoutcastradio_1614009558_70b1a8f37b activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingInfoItem = null;
        // This runs before the fields are set, an order that differs from the TrackInfoReceiver.
        this.activity.infoTask = null;
        this.activity.infoTitle = this.item.title;
        // Artist, album, year and the Shoutcast text are blanked, so values left from an earlier
        // item cannot reach the dialog.
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
