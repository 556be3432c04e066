/*
 * Callback run with the result of a track info lookup for one audio item: it removes dialog 3,
 * fills the activity's trackInfo fields from the result and the item, nulls pendingTrackInfoItem
 * and trackInfoTask, and shows dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

/**
 * Load listener
 */
final class Shoutcastradio_1614009717_6a4b595020_TrackInfoReceiver implements TrackInfoCallback {

    final Shoutcastradio_1614009717_6a4b595020 activity;

    final AudioItem audioItem;

    Shoutcastradio_1614009717_6a4b595020_TrackInfoReceiver(final Shoutcastradio_1614009717_6a4b595020 aActivity, final AudioItem anAudioItem) {
        this.activity = aActivity;
        this.audioItem = anAudioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(3);

        activity.pendingTrackInfoItem = null;

        activity.trackInfoTitle = audioItem.title;

        // A null result leaves artist, album and year as empty strings rather than null.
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
        activity.trackInfoDescription = audioItem.description;

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        // trackInfoTask is cleared only after every text field is set.
        activity.trackInfoTask = null;

        activity.showDialog(2);
    }
}
