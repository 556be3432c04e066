/*
 * Callback that, once track info arrives, closes dialog 3, fills the activity's track-info fields
 * from the stored item and the result, clears the pending item and loader references, and opens
 * dialog 2 to show them.
 */
package com.bravetia.rusv.russianbible.app2021;

final class InfoLoadCallback implements TrackInfoCallback
{
    final Shoutcastradio_1614008359_10bcd637bd activity;
    
    final AudioItem item;
    
    InfoLoadCallback(Shoutcastradio_1614008359_10bcd637bd activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result still opens the dialog: artist, album and year become empty strings, while
        // title and description come from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            final String trackInfoAlbum = "";
            final String trackInfoArtist = trackInfoAlbum;
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoArtist = trackInfoArtist;
            this.activity.trackInfoYear = trackInfoAlbum;
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoLoader = null;
        this.activity.showDialog(2);
    }
}
