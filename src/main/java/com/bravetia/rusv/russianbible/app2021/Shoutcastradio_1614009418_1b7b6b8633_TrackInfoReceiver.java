/*
 * Callback for the end of a track-info lookup. It removes dialog 3, clears pendingTrackInfoItem
 * and trackInfoTask, and copies the item's title and description and the result's artist, album
 * and year onto the activity. It opens dialog 2 last.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009418_1b7b6b8633_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009418_1b7b6b8633 activity;
    final AudioItem item;

    Shoutcastradio_1614009418_1b7b6b8633_TrackInfoReceiver(final Shoutcastradio_1614009418_1b7b6b8633 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result still reaches the dialog, with empty strings for artist, album and year.
        if (info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Scroll is reset to 0 for each new result.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
