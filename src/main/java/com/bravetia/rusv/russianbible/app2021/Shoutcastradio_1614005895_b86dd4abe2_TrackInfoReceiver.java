/*
 * Receives the tag lookup result for one track and copies it, with the track's own title and
 * description, into the activity's track info fields; it then clears the pending item and task and
 * swaps dialog 3 for dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005895_b86dd4abe2_TrackInfoReceiver
implements TrackInfoCallback {
    final Shoutcastradio_1614005895_b86dd4abe2 activity;
    final AudioItem item;
    Shoutcastradio_1614005895_b86dd4abe2_TrackInfoReceiver(Shoutcastradio_1614005895_b86dd4abe2 shoutcastradio_1614005895_b86dd4abe2, AudioItem audioItem) {
        this.activity = shoutcastradio_1614005895_b86dd4abe2;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with empty strings for artist, album and year.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Stream status text is always empty on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
