/*
 * Runnable that opens dialog id 2 for an item with no tag data. After closing dialog 3 and
 * clearing pendingTrackInfo and trackInfoTask, it fills the title and description from the
 * AudioItem and sets artist, album, year and Shoutcast to empty strings.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614008587_39e5c35817_TrackInfoWithoutTags implements Runnable {
    final Shoutcastradio_1614008587_39e5c35817 activity;
    final AudioItem audioItem;

    Shoutcastradio_1614008587_39e5c35817_TrackInfoWithoutTags( Shoutcastradio_1614008587_39e5c35817 activity, AudioItem audioItem )
    {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run( )
    {
        this.activity.removeDialog( 3 );
        this.activity.pendingTrackInfo = null;
        this.activity.trackInfoTask = null;
        // The fields end up matching the receiver's null-info result, field for field.
        this.activity.trackInfoTitle = this.audioItem.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog( 2 );
    }
}
