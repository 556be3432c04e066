package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio1614005733587d255413Closure17 implements Runnable {
    final Shoutcastradio_1614005733_587d255413 this$0;
    final  AudioItem val$item;

    Shoutcastradio1614005733587d255413Closure17(Shoutcastradio_1614005733_587d255413 ref, AudioItem audioitem) {
        this$0 = ref;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        // This is the same sequence as the track-info callback with no info. The text fields are
        // all blank, but access$4900 runs here before the fields are set.
        this$0.removeDialog(3);
        Shoutcastradio_1614005733_587d255413.access$4700(this$0);
        Shoutcastradio_1614005733_587d255413.access$4900(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Shoutcastradio_1614005733_587d255413.access$4500(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
