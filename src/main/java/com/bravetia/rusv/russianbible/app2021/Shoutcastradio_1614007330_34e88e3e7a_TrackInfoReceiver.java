/*
 * Callback that fills the owner's track-info fields for one track once a tag lookup ends, then
 * removes dialog 3 and shows dialog 2. Title and description come from the bound track, and year,
 * artist and album come from the lookup result. pendingTrackItem and trackInfoTask are both reset
 * to null on this path.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614007330_34e88e3e7a_TrackInfoReceiver implements TrackInfoCallback {

    final Shoutcastradio_1614007330_34e88e3e7a activity;

    final AudioItem track;

    Shoutcastradio_1614007330_34e88e3e7a_TrackInfoReceiver(final Shoutcastradio_1614007330_34e88e3e7a activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = track.title;
        // A null result empties year, artist and album instead of leaving them null or holding an
        // earlier track's values.
        if (trackinfo != null) {
            activity.trackInfoYear = trackinfo.year;
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
        } else {
            activity.trackInfoYear = "";
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
