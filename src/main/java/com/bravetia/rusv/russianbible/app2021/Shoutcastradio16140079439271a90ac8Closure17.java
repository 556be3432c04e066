package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio16140079439271a90ac8Closure17 implements Runnable {
    final Shoutcastradio_1614007943_9271a90ac8 activity;
    final AudioItem audioItem;

    Shoutcastradio16140079439271a90ac8Closure17(Shoutcastradio_1614007943_9271a90ac8 shoutcastradio_1614007943_9271a90ac8, AudioItem audioItem) {
        this.activity = shoutcastradio_1614007943_9271a90ac8;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1614007943_9271a90ac8.access$4700(this.activity);
        Shoutcastradio_1614007943_9271a90ac8.access$4900(this.activity);
        this.activity.trackItemTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackItemUrl = this.audioItem.url;
        Shoutcastradio_1614007943_9271a90ac8.access$4500(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
