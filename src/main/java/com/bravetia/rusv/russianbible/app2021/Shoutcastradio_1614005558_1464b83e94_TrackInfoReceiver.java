/*
 * Receives the outcome of a track-info lookup for one audio item and turns it into the activity's
 * track-info state, then opens managed dialog 2 to show it.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005558_1464b83e94_TrackInfoReceiver implements TrackInfoCallback
{
    final Shoutcastradio_1614005558_1464b83e94 activity;
    final AudioItem item;
    
    Shoutcastradio_1614005558_1464b83e94_TrackInfoReceiver(final Shoutcastradio_1614005558_1464b83e94 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Shoutcastradio_1614005558_1464b83e94.clearTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // A null result is not an error here: artist, album and year become empty strings while
        // title and description still come from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is blanked in both branches, so no value from an earlier display
        // remains.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1614005558_1464b83e94.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Shoutcastradio_1614005558_1464b83e94.clearTrackInfoTask(this.activity);
        this.activity.showDialog(2);
    }
}
