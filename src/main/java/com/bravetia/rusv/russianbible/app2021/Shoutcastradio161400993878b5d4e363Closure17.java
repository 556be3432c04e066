package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio161400993878b5d4e363Closure17 implements Runnable {
    final Shoutcastradio_1614009938_78b5d4e363 activity;
    final AudioItem item;

    Shoutcastradio161400993878b5d4e363Closure17(Shoutcastradio_1614009938_78b5d4e363 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Shoutcastradio_1614009938_78b5d4e363.access$4700(activity);
        Shoutcastradio_1614009938_78b5d4e363.access$4900(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = item.url;
        Shoutcastradio_1614009938_78b5d4e363.access$4500(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
        return;
    }
}
