/*
 * Callback run with the result of a track info lookup for one audio item; it removes dialog 3,
 * copies the result and the item's title and description into the activity's trackInfo fields, and
 * opens dialog 2.
 */
package com.bravetia.rusv.russianbible.app2021;

final class Shoutcastradio_1614009634_836bc173da_TrackInfoReceiver implements TrackInfoCallback {
    final Shoutcastradio_1614009634_836bc173da activity;
    final AudioItem audioItem;

    Shoutcastradio_1614009634_836bc173da_TrackInfoReceiver(final Shoutcastradio_1614009634_836bc173da activity, AudioItem audioitem) {
        this.activity = activity;

        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        // gettingTrackItem is cleared first and trackInfoTask last, just before showDialog(2).
        activity.gettingTrackItem = null;
        activity.trackInfoTitle = audioItem.title;
        // With no result, artist, album and year become empty strings, never null.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }

}
