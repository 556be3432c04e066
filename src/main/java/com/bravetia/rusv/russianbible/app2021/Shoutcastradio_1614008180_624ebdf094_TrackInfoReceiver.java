/*
 * Moves a track-info result for one audio item into the activity's info fields and then opens
 * dialog 2. The order is: remove dialog 3, clear the pending item, fill the fields, reset the
 * scroll, set trackInfoReady, clear the task, and only then call showDialog.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008180_624ebdf094_TrackInfoReceiver implements TrackInfoCallback {

    final Shoutcastradio_1614008180_624ebdf094 activity;
    final AudioItem                track;

    Shoutcastradio_1614008180_624ebdf094_TrackInfoReceiver(Shoutcastradio_1614008180_624ebdf094 theActivity, AudioItem theTrack) {
        this.activity = theActivity;
        this.track = theTrack;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);

        Shoutcastradio_1614008180_624ebdf094.clearTrackInfoItem(this.activity);
        this.activity.infoTitle = this.track.title;
        // A null result still opens the dialog, with empty artist, year and album and with the
        // item's own title and description.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoTrack = trackInfo.year;
            this.activity.infoAlbum = trackInfo.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTrack = "";
            this.activity.infoAlbum = "";
        }
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.track.description;

        Shoutcastradio_1614008180_624ebdf094.resetTrackInfoScroll(this.activity);
        this.activity.trackInfoReady = true;
        Shoutcastradio_1614008180_624ebdf094.clearTrackInfoTask(this.activity);

        this.activity.showDialog(2);
    }

}
