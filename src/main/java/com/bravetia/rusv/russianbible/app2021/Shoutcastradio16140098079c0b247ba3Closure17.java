package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio16140098079c0b247ba3Closure17 implements Runnable {
    Shoutcastradio16140098079c0b247ba3Closure17(Shoutcastradio_1614009807_9c0b247ba3 activity,
                     AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1614009807_9c0b247ba3.access$4700(activity);
        Shoutcastradio_1614009807_9c0b247ba3.access$4900(activity);

        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Shoutcastradio_1614009807_9c0b247ba3.access$4500(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Shoutcastradio_1614009807_9c0b247ba3 activity;
    private final AudioItem item;
}
