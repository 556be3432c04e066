/*
 * Callback that fills the activity's track-info fields from one item and an optional lookup
 * result, then calls showDialog(2); title and description always come from the item, and artist,
 * album and year come from the result.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009807_9c0b247ba3_TrackInfoReceiver implements TrackInfoCallback {
    Shoutcastradio_1614009807_9c0b247ba3_TrackInfoReceiver
      (Shoutcastradio_1614009807_9c0b247ba3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);

        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.title;
        // On a null result the three tag fields are set to empty strings, so values from a
        // previously shown item do not carry over.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

    private final Shoutcastradio_1614009807_9c0b247ba3 activity;
    private final AudioItem item;
}
