package com.bravetia.rusv.russianbible.app2021;

/**
 * Fallback that opens the track info dialog with only the item's title and description, with no
 * lookup result.
 */
final class Shoutcastradio_1614005437_f61545858d_TrackInfoWithoutTags implements Runnable
{
    final Shoutcastradio_1614005437_f61545858d this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1614005437_f61545858d_TrackInfoWithoutTags(final Shoutcastradio_1614005437_f61545858d this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.gettingTrackInfo = null;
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
