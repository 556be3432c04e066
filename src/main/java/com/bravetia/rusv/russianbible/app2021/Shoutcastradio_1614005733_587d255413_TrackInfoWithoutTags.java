package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005733_587d255413_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614005733_587d255413 this$0;
    final  AudioItem val$item;

    Shoutcastradio_1614005733_587d255413_TrackInfoWithoutTags(Shoutcastradio_1614005733_587d255413 ref, AudioItem audioitem) {
        this$0 = ref;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        // This is the same sequence as the track-info callback with no info. The text fields are
        // all blank, but trackInfoTask is cleared here before the fields are set.
        this$0.removeDialog(3);
        this$0.gettingTrackInfoItem = null;
        this$0.trackInfoTask = null;
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
