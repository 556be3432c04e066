/*
 * Callback for a finished track info lookup on one item: it removes dialog 3, nulls
 * pendingTrackItem, copies the result and the item's title and description into the activity,
 * nulls trackInfoTask and shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009691_1f7b49717a_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009691_1f7b49717a activity;
    final AudioItem item;

    Shoutcastradio_1614009691_1f7b49717a_TrackInfoReceiver(Shoutcastradio_1614009691_1f7b49717a activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.title;
        // Year is set first here; the order of these three assignments has no effect, and a null
        // result empties all three.
        if (trackInfo != null) {
            activity.trackInfoYear = trackInfo.year;
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
        } else {
            activity.trackInfoYear = "";
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
