/*
 * Runnable that closes dialog 3, calls the activity class's static helpers for item, task and
 * scroll state, and shows dialog 2 with the item's title and description and empty artist, album,
 * year and shoutcast text.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009889_e17e6cdb63_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009889_e17e6cdb63 activity;
    final AudioItem item;

    Shoutcastradio_1614009889_e17e6cdb63_TrackInfoWithoutTags(final Shoutcastradio_1614009889_e17e6cdb63 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
            this.activity.removeDialog(3);
            Shoutcastradio_1614009889_e17e6cdb63.clearTrackInfoItem(this.activity);
            // Both helpers run before any field is set, whereas TrackInfoReceiver calls the task
            // helper last.
            Shoutcastradio_1614009889_e17e6cdb63.clearTrackInfoTask(this.activity);
            this.activity.trackInfoTitle = this.item.title;
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
            this.activity.trackInfoShoutcast = "";
            this.activity.trackInfoDescription = this.item.description;
            Shoutcastradio_1614009889_e17e6cdb63.resetTrackInfoScroll(this.activity);
            this.activity.showingTrackInfo = true;
            this.activity.showDialog(2);

    }
}
