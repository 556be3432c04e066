package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005733_587d255413_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614005733_587d255413 this$0;
    final AudioItem val$item;

    Shoutcastradio_1614005733_587d255413_TrackInfoReceiver(Shoutcastradio_1614005733_587d255413 ref, AudioItem audioitem) {
        this$0 = ref;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.gettingTrackInfoItem = null;
        this$0.trackInfoTitle = val$item.title;
        // A null trackinfo is not an error here; artist, album and year become empty strings and
        // the dialog still shows the item's title and description.
        if (trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.trackInfoTask = null;
        this$0.showDialog(2);
    }
}
