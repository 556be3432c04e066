package com.bravetia.rusv.russianbible.app2021;

/**
 * Fills the track info fields from a lookup result and reopens dialog 2 in place of dialog 3.
 */
final class Shoutcastradio_1614005558_1464b83e94_TrackInfoReceiver implements TrackInfoCallback
{
    final Shoutcastradio_1614005558_1464b83e94 this$0;
    final AudioItem val$item;
    
    Shoutcastradio_1614005558_1464b83e94_TrackInfoReceiver(final Shoutcastradio_1614005558_1464b83e94 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Shoutcastradio_1614005558_1464b83e94.access$4700(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result still opens the dialog, with title and description only and empty artist,
        // album and year.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        }
        else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // Shoutcast info never comes from this lookup, so it is cleared to keep an earlier
        // stream's value from showing.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Shoutcastradio_1614005558_1464b83e94.access$4500(this.this$0);
        // The flag is set before dialog 2 is shown, so the dialog can see that track info is on
        // display.
        this.this$0.showingTrackInfo = true;
        Shoutcastradio_1614005558_1464b83e94.access$4900(this.this$0);
        this.this$0.showDialog(2);
    }
}
