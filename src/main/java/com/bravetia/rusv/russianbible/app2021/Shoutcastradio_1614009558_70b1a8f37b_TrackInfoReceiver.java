/*
 * Receives the tag lookup result for one stored audio item, copies it into the activity's info
 * fields and then shows the activity's dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009558_70b1a8f37b_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009558_70b1a8f37b activity;
    final AudioItem item;

    Shoutcastradio_1614009558_70b1a8f37b_TrackInfoReceiver(Shoutcastradio_1614009558_70b1a8f37b activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.pendingInfoItem = null;
        this.activity.infoTitle = this.item.title;
        // A null result still opens the dialog. Artist, album and year become empty strings, while
        // the title and description come from the item itself.
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
            this.activity.infoYear = info.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        // The Shoutcast field is cleared in both branches, and the scroll position returns to the
        // top.
        this.activity.infoShoutcast = "";
        this.activity.infoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
