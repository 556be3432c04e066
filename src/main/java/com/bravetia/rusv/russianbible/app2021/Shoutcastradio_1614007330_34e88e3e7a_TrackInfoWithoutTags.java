/*
 * Runnable that shows track info for one track from the track alone. It removes dialog 3, fills
 * title and description from the track, empties all tag fields and sets showingTrackInfo before
 * dialog 2 is requested.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007330_34e88e3e7a_TrackInfoWithoutTags implements Runnable {

    final Shoutcastradio_1614007330_34e88e3e7a activity;

    final AudioItem track;

    Shoutcastradio_1614007330_34e88e3e7a_TrackInfoWithoutTags(final Shoutcastradio_1614007330_34e88e3e7a activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        // pendingTrackItem and trackInfoTask are both cleared before any field is written.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = track.title;
        activity.trackInfoYear = "";
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
