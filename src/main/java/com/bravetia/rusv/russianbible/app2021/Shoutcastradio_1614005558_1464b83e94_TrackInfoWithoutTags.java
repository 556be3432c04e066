/*
 * Runnable that opens the track-info display for an item without any lookup result: it drops
 * managed dialog 3, calls the activity's clearTrackInfoItem and clearTrackInfoTask helpers, and
 * fills title and description from the item.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614005558_1464b83e94_TrackInfoWithoutTags implements Runnable
{
    final Shoutcastradio_1614005558_1464b83e94 activity;
    final AudioItem item;
    
    Shoutcastradio_1614005558_1464b83e94_TrackInfoWithoutTags(final Shoutcastradio_1614005558_1464b83e94 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1614005558_1464b83e94.clearTrackInfoItem(this.activity);
        Shoutcastradio_1614005558_1464b83e94.clearTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // Artist, album, year and shoutcast are always blank here, matching the values the
        // track-info receiver sets for a null result.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1614005558_1464b83e94.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
