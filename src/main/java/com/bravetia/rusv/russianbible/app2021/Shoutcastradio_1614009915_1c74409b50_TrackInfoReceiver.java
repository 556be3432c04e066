/*
 * Callback that turns a track-info lookup for one item into the activity's display state: it
 * closes dialog 3, clears gettingTrackInfo and trackInfoTask, fills title, tags, description and
 * scroll, and opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009915_1c74409b50_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009915_1c74409b50 activity;
    final AudioItem item;

    Shoutcastradio_1614009915_1c74409b50_TrackInfoReceiver(final Shoutcastradio_1614009915_1c74409b50 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfo = null;
        this.activity.trackInfoTitle = this.item.title;
        // Tags come from the result only when it is non-null; otherwise empty strings replace any
        // earlier item's values.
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
        // Shoutcast text is cleared on both paths.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
    }
}
