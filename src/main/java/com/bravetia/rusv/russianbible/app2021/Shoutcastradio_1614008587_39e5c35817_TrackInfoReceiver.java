/*
 * Callback for a completed track-info request. It writes the AudioItem's title and description and
 * the TrackInfo's artist, album and year into the activity, clears the pending request state, and
 * opens dialog id 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008587_39e5c35817_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614008587_39e5c35817 activity;
    final AudioItem audioItem;

    Shoutcastradio_1614008587_39e5c35817_TrackInfoReceiver( Shoutcastradio_1614008587_39e5c35817 activity, AudioItem audioItem )
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo( TrackInfo trackInfo )
    {
        this.activity.removeDialog( 3 );
        // pendingTrackInfo here and trackInfoTask below are both cleared before showDialog, so no
        // request looks in progress when the dialog appears.
        this.activity.pendingTrackInfo = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        // A null info still opens the dialog, with empty tag fields.
        if( trackInfo != null )
        {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else
        {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog( 2 );
    }
}
