/*
 * Runnable that makes the same activity updates as the track-info receiver but leaves every tag
 * empty, so only the item's title and description remain. Dialog 3 is removed first, the item and
 * task references are both cleared before the fields are set, and trackInfoReady is set just
 * before showDialog(2).
 */
package com.bravetia.rusv.russianbible.app2021;

// Shows the track info dialog filled from the audio item alone
final class Shoutcastradio_1614008180_624ebdf094_TrackInfoWithoutTags implements Runnable {

    final Shoutcastradio_1614008180_624ebdf094 activity;
    final AudioItem                track;

    Shoutcastradio_1614008180_624ebdf094_TrackInfoWithoutTags(Shoutcastradio_1614008180_624ebdf094 theActivity,
                                  AudioItem theTrack) {
        this.activity = theActivity;
        this.track = theTrack;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);

        Shoutcastradio_1614008180_624ebdf094.clearTrackInfoItem(this.activity);
        Shoutcastradio_1614008180_624ebdf094.clearTrackInfoTask(this.activity);
        this.activity.infoTitle = this.track.title;
        this.activity.infoArtist = "";
        this.activity.infoTrack = "";
        this.activity.infoAlbum = "";
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.track.description;

        Shoutcastradio_1614008180_624ebdf094.resetTrackInfoScroll(this.activity);
        this.activity.trackInfoReady = true;

        this.activity.showDialog(2);
    }

}
