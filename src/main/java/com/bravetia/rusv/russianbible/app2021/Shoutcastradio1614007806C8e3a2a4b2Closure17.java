package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio1614007806C8e3a2a4b2Closure17 implements Runnable {

    final TrackInfoActivity activity;
    final AudioItem item;

    Shoutcastradio1614007806C8e3a2a4b2Closure17(final TrackInfoActivity activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        TrackInfoActivity.access$4700(activity);
        TrackInfoActivity.access$4900(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        TrackInfoActivity.access$4500(activity);
        activity.infoReady = true;
        activity.showDialog(2);
    }

}
