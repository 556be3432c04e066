package com.bravetia.rusv.russianbible.app2021;

/**
 * Fallback that opens the track info dialog with only the item's own title and description.
 */
final class Shoutcastradio_1614009418_1b7b6b8633_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614009418_1b7b6b8633 this$0;
    final AudioItem val$item;

    Shoutcastradio_1614009418_1b7b6b8633_TrackInfoWithoutTags(final Shoutcastradio_1614009418_1b7b6b8633 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.pendingTrackInfoItem = null;
        // Unlike the TrackInfoReceiver, the task is cleared here before the fields are set.
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
