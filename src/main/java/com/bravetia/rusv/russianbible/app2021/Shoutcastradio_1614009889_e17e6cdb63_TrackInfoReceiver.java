/*
 * Callback that builds the track-info state for one item and opens dialog 2; unlike the other
 * variants, three of its steps are calls to static helpers of the activity class rather than
 * direct field writes.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009889_e17e6cdb63_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009889_e17e6cdb63 activity;
    final AudioItem item;

    Shoutcastradio_1614009889_e17e6cdb63_TrackInfoReceiver(final Shoutcastradio_1614009889_e17e6cdb63 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Shoutcastradio_1614009889_e17e6cdb63.clearTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // With a null result the tag fields become empty strings; otherwise they are copied from
        // the result as they are.
        if (info != null) {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1614009889_e17e6cdb63.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1614009889_e17e6cdb63.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
