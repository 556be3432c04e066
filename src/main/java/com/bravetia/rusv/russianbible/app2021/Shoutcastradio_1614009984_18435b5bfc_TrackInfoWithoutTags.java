/*
 * Runnable that opens dialog 2 for an item without tag data, showing only the item's title and
 * description with every other field set to an empty string.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009984_18435b5bfc_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009984_18435b5bfc activity;
    final AudioItem item;

    Shoutcastradio_1614009984_18435b5bfc_TrackInfoWithoutTags(Shoutcastradio_1614009984_18435b5bfc shoutcastradio_1614009984_18435b5bfc, AudioItem audioItem) {
        this.activity = shoutcastradio_1614009984_18435b5bfc;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        // Cleared before the fields are set; TrackInfoReceiver clears it after.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Starts the dialog scrolled to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Runs after every field is assigned.
        this.activity.showDialog(2);
    }
}
