package com.bravetia.rusv.russianbible.app2021;

/**
 * Fills the track info fields once the lookup returns and replaces dialog 3 with dialog 2.
 */
final class Shoutcastradio_1614009418_1b7b6b8633_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009418_1b7b6b8633 this$0;
    final AudioItem val$item;

    Shoutcastradio_1614009418_1b7b6b8633_TrackInfoReceiver(final Shoutcastradio_1614009418_1b7b6b8633 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.pendingTrackInfoItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null info still opens the dialog, with empty artist, album and year instead of stale
        // values from an earlier track.
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, because this item comes from the playlist and not
        // from a stream.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.trackInfoTask = null;
        this.this$0.showDialog(2);
    }
}
