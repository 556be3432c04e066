/*
 * Runnable that opens dialog 2 for one track when no tag data is available: artist, album, year
 * and stream text are set to empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005895_b86dd4abe2_TrackInfoWithoutTags
implements Runnable {
    final Shoutcastradio_1614005895_b86dd4abe2 activity;
    final AudioItem item;
    Shoutcastradio_1614005895_b86dd4abe2_TrackInfoWithoutTags(Shoutcastradio_1614005895_b86dd4abe2 shoutcastradio_1614005895_b86dd4abe2, AudioItem audioItem) {
        this.activity = shoutcastradio_1614005895_b86dd4abe2;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback with the item's own title and description only. The helper calls run in a
        // different order than in the TrackInfoReceiver.
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfoItem = null;
        // The task reference is dropped here before the fields are filled, so it is already null
        // when dialog 2 is shown.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Scroll position restarts at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
