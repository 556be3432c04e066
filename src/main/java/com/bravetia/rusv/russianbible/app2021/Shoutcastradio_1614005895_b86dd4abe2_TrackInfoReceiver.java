package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005895_b86dd4abe2_TrackInfoReceiver
implements TrackInfoCallback {
    final Shoutcastradio_1614005895_b86dd4abe2 this$0;
    final AudioItem val$item;
    Shoutcastradio_1614005895_b86dd4abe2_TrackInfoReceiver(Shoutcastradio_1614005895_b86dd4abe2 shoutcastradio_1614005895_b86dd4abe2, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1614005895_b86dd4abe2;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. A null trackInfo still opens the dialog,
        // with the artist, album and year left blank.
        this.this$0.removeDialog(3);
        this.this$0.gettingTrackInfoItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // No Shoutcast details are known on this path, so the field is cleared to keep values from
        // an earlier track out of the dialog.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.trackInfoTask = null;
        this.this$0.showDialog(2);
    }
}
