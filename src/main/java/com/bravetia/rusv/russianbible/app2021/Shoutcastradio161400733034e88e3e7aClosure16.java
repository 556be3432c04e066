package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio161400733034e88e3e7aClosure16 implements TrackInfoCallback {

    final Shoutcastradio_1614007330_34e88e3e7a activity;

    final AudioItem track;

    Shoutcastradio161400733034e88e3e7aClosure16(final Shoutcastradio_1614007330_34e88e3e7a activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    /**
     * Without track info, the title, artist and album are set to empty strings so the dialog does
     * not show values from an earlier track.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackinfo) {
        // Dialog 3 is closed before dialog 2 is shown with the fields filled in below.
        activity.removeDialog(3);
        Shoutcastradio_1614007330_34e88e3e7a.access$4700(activity);
        activity.infoName = track.trackName;
        if (trackinfo != null) {
            activity.infoTitle = trackinfo.title;
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
        } else {
            activity.infoTitle = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoUrl = track.url;
        Shoutcastradio_1614007330_34e88e3e7a.access$4500(activity);
        // The flag is set before dialog 2 is opened.
        activity.showingTrackInfo = true;
        Shoutcastradio_1614007330_34e88e3e7a.access$4900(activity);
        activity.showDialog(2);
    }
}
