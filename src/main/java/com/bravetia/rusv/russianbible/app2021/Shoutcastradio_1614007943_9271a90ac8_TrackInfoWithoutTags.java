/*
 * Runnable that shows the track-info dialog for an item when no tag data is available. It drops
 * the pending item and task, takes the title and description from the item, sets every tag field
 * to an empty string and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007943_9271a90ac8_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614007943_9271a90ac8 activity;
    final AudioItem audioItem;

    Shoutcastradio_1614007943_9271a90ac8_TrackInfoWithoutTags(Shoutcastradio_1614007943_9271a90ac8 shoutcastradio_1614007943_9271a90ac8, AudioItem audioItem) {
        this.activity = shoutcastradio_1614007943_9271a90ac8;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        // Zero puts the saved scroll offset back at the top for the newly filled dialog.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
