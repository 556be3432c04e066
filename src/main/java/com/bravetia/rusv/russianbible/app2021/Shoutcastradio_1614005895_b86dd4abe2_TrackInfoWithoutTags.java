package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005895_b86dd4abe2_TrackInfoWithoutTags
implements Runnable {
    final Shoutcastradio_1614005895_b86dd4abe2 this$0;
    final AudioItem val$item;
    Shoutcastradio_1614005895_b86dd4abe2_TrackInfoWithoutTags(Shoutcastradio_1614005895_b86dd4abe2 shoutcastradio_1614005895_b86dd4abe2, AudioItem audioItem) {
        this.this$0 = shoutcastradio_1614005895_b86dd4abe2;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Fallback with the item's own title and description only. The helper calls run in a
        // different order than in the TrackInfoReceiver.
        this.this$0.removeDialog(3);
        this.this$0.gettingTrackInfoItem = null;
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
