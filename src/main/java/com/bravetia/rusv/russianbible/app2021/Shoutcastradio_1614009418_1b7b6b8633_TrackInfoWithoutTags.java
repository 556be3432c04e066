/*
 * Runnable that shows dialog 2 for an item without tag data. It removes dialog 3, clears the
 * pending item and task, and takes the title and description from the AudioItem. Every tag field
 * and trackInfoShoutcast are set to an empty string.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009418_1b7b6b8633_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009418_1b7b6b8633 activity;
    final AudioItem item;

    Shoutcastradio_1614009418_1b7b6b8633_TrackInfoWithoutTags(final Shoutcastradio_1614009418_1b7b6b8633 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        // Unlike the TrackInfoReceiver, the task is cleared here before the fields are set.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Scroll starts at 0 and the showing flag is set before showDialog, so both hold when
        // dialog 2 is requested.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
