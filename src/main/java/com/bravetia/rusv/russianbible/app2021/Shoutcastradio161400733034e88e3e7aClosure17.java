package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio161400733034e88e3e7aClosure17 implements Runnable {

    final Shoutcastradio_1614007330_34e88e3e7a activity;

    final AudioItem track;

    Shoutcastradio161400733034e88e3e7aClosure17(final Shoutcastradio_1614007330_34e88e3e7a activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed before dialog 2 opens.
        activity.removeDialog(3);
        Shoutcastradio_1614007330_34e88e3e7a.access$4700(activity);
        Shoutcastradio_1614007330_34e88e3e7a.access$4900(activity);
        activity.infoName = track.trackName;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoUrl = track.url;
        Shoutcastradio_1614007330_34e88e3e7a.access$4500(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
